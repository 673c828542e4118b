/*
 * Combines a code, page info and a list of screen data entries, with channelId, name and ip fields
 * alongside them.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ScreenHikvisionResponseDTO {

	private Integer code;
	private ScreenHikvisionPageResponseDTO page;
	private List<ScreenHikvisionDataResponseDTO> data;
	private Integer channelId;
	private String name;
	private String ip;
}
