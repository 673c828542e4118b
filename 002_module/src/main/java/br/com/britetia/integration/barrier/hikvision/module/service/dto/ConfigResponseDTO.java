/*
 * Pairs a success flag with a list of channel entries; built through the Lombok builder, as no
 * public constructor exists.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@ToString
public class ConfigResponseDTO {

    private boolean success;

    private List<ConfigPayloadResponseDTO> payload;

}
