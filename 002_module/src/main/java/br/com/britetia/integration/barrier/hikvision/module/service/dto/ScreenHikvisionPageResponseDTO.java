package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.ToString;

/**
 * Paging part of a screen list answer. Nothing reads its fields yet, so it declares none.
 */
@ToString
public class ScreenHikvisionPageResponseDTO {
}
