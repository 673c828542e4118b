/*
 * Bean for the tag object that the person response decodes from its JSON string, holding subject
 * type, name, id and department, with accessors and a toString.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown fields are skipped, matching the mapper setting used when the person response parses its
 * tag string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecognizeHikvisionTagResponseDTO {

	/**
	 * The JSON name subject_type maps to subjectType; the setter carries the same annotation, so
	 * reading uses that name.
	 */
	@JsonProperty("subject_type")
	private Integer subjectType;

	private String name;

	private Integer id;

	private String department;

	public Integer getSubjectType() {
		return subjectType;
	}

	public String getName() {
		return name;
	}

	public Integer getId() {
		return id;
	}

	public String getDepartment() {
		return department;
	}

	@JsonProperty("subject_type")
	public void setSubjectType(final Integer subjectType) {
		this.subjectType = subjectType;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public void setDepartment(final String department) {
		this.department = department;
	}

	@Override
	public String toString() {
		return "RecognizeHikvisionTagResponseDTO(subjectType=" + getSubjectType() + ", name=" + getName() + ", id="
				+ getId() + ", department=" + getDepartment() + ")";
	}
}
