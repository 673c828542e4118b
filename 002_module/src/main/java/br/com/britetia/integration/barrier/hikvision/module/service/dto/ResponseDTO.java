/*
 * Carries a success flag, a list of payload entries and the key access id; Lombok supplies
 * accessors, a builder and both constructors.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class ResponseDTO {

	private boolean success;
	private List<PayloadResponseDTO> payload;
	private String keyAccessId;
}
