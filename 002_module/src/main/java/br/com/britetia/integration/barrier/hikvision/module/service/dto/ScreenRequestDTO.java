package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.ToString;

/**
 * Request for the channels' screens. Nothing reads its fields yet, so it declares none.
 */
@ToString
public class ScreenRequestDTO {
}
