/*
 * Response to a delete-person request, keyed by the keyAccessId passed to the superclass; equality
 * and toString include superclass state.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class DeletePersonResponseDTO extends HikvisionModuleResponseDTO {

    public DeletePersonResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }

}
