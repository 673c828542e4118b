/*
 * Holds the box, camera and network switcher details of one entry; snake_case fields keep
 * underscored property names such as box_token.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ScreenHikvisionDataResponseDTO {

	private Integer network_switcher_drive;
	private String network_switcher_status;
	private Integer box_id;
	private String box_token;
	private String description;
	private Integer box_heartbeat;
	private String network_switcher;
	private String screen_token;
	private Integer id;
	private String camera_name;
	private String camera_status;
	private String camera_position;
	private String box_status;
	private String group_name;
	private String network_switcher_token;
	private String box_address;
	/**
	 * Kept as an Integer rather than a boolean, so its numeric value passes through as it is.
	 */
	private Integer is_select;
}
