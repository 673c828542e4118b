/*
 * Holds url, id, version and quality values; snake_case fields give accessors like getSubject_id,
 * so property names keep the underscore.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SavePersonHikvisionDataResponseDTO {

	private String url;
	private String subject_id;
	private Integer company_id;
	private Integer id;
	private Integer version;
	private Integer quality;
	private String origin_url;
	
}
