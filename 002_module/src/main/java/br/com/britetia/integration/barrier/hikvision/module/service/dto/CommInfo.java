/*
 * Connection details (URL, port, local IP address) built through the Lombok builder and compared
 * on all three fields.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CommInfo {

	private String url;

	private Integer port;

	private String localIPAddress;

}
