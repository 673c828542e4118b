/*
 * Holds a subject's title, type, ids, department, description and photo list; snake_case names
 * like subject_type stay underscored in accessor-derived property names.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class SaveSubjectHikvisionDataResponseDTO {

	private String title;
	private Integer subject_type;
	private Integer id;
	private Integer company_id;
	private String department;
	private String description;
	private List<PhotosHikvisionResponse> photos;
}
