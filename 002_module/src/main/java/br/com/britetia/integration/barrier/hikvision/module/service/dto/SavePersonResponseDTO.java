/*
 * Requires a key access id at construction and passes it to the superclass; toString adds the
 * inherited fields.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.ToString;

@ToString(callSuper = true)
public class SavePersonResponseDTO extends HikvisionModuleResponseDTO {

	public SavePersonResponseDTO(String keyAccessId) {
		super(keyAccessId);
	}
}
