/*
 * Lombok data bean pairing a serial number with a check result.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RemoteCheckDTO {
	
	private Integer serialNo;
	
	private String checkResult;

}
