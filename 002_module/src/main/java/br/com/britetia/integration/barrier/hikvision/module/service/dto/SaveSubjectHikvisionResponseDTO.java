/*
 * Fixes the generic response's data type to SaveSubjectHikvisionDataResponseDTO; toString prints
 * the superclass's output too.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.ToString;

@ToString(callSuper = true)
public class SaveSubjectHikvisionResponseDTO extends HikvisionResponseDTO<SaveSubjectHikvisionDataResponseDTO>{

}
