/*
 * Wraps one RemoteCheckDTO so Jackson writes it under the key RemoteCheck.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RemoteCheckWrapperDTO {
	
	@JsonProperty("RemoteCheck")
	private RemoteCheckDTO remoteCheck;

}
