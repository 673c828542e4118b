/*
 * Builds a subject request for JSON, with fluent setters that return this for chaining next to
 * Lombok's ordinary setters and constructors. Null fields are left out of serialized output, and
 * unknown properties are ignored on read.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@Data
@JsonInclude(Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveSubjectRequestDTO {

	/**
	 * Written and read as subject_type, while the Java name stays camelCase.
	 */
	@JsonProperty("subject_type")
	private Integer subjectType;
	private String name;
	private String keyAccessId;
	/**
	 * Mapped to the photo_ids JSON key.
	 */
	@JsonProperty("photo_ids")
	private List<Integer> photoIds;
	private String identifier;

	/**
	 * Each fluent setter returns this, e.g. new SaveSubjectRequestDTO().name(n).photoIds(ids), so
	 * calls chain.
	 */
	public SaveSubjectRequestDTO subjectType(Integer subjectType) {
		this.subjectType = subjectType;
		return this;
	}

	public SaveSubjectRequestDTO name(String name) {
		this.name = name;
		return this;
	}

	public SaveSubjectRequestDTO keyAccessId(String keyAccessId) {
		this.keyAccessId = keyAccessId;
		return this;
	}

	public SaveSubjectRequestDTO photoIds(List<Integer> photoIds) {
		this.photoIds = photoIds;
		return this;
	}

	public SaveSubjectRequestDTO identifier(String identifier) {
		this.identifier = identifier;
		return this;
	}
}
