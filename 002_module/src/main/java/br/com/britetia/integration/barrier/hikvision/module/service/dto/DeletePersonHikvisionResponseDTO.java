/*
 * Base response for deleting a person; toString includes the superclass fields.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.ToString;

@ToString(callSuper = true)
public class DeletePersonHikvisionResponseDTO extends HikvisionResponseDTO<Object> {

}
