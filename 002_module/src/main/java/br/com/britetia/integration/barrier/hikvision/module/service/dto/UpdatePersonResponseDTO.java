/*
 * Response to a person update, built from a keyAccessId passed to HikvisionModuleResponseDTO; its
 * toString wraps the parent's text.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

public class UpdatePersonResponseDTO extends HikvisionModuleResponseDTO {

    public UpdatePersonResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }

    @Override
    public String toString() {
        return "UpdatePersonResponseDTO(super=" + super.toString() + ")";
    }
}
