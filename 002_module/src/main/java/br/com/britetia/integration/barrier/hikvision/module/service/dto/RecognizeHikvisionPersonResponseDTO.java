package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecognizeHikvisionPersonResponseDTO {
	private static final Logger log = LoggerFactory.getLogger(RecognizeHikvisionPersonResponseDTO.class);

	@JsonProperty("subject_id")
	private Integer subjectId;

	@JsonProperty("photo_id")
	private Integer photoId;

	private Double confidence;

	private Integer id;

	private RecognizeHikvisionTagResponseDTO tag;

	/**
	 * The tag arrives as a JSON string inside the response, so it is parsed here into its own
	 * object; a null tag clears it. On malformed JSON the error is logged and tag keeps its previous
	 * value, which is null if it was never set.
	 */
	public void setTag(final String tag) {
		try {
			// Desabilita a falha devido a propriedades desconhecidas
			this.tag = tag == null ? null : new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					.readValue(tag, RecognizeHikvisionTagResponseDTO.class);
		} catch (IOException e) {
			log.error("Cannot deserialize tag property : {}", e.getMessage(), e);
		}
	}

	/**
	 * The annotation repeats the field's key so that subject_id is routed to this setter.
	 */
	@JsonProperty("subject_id")
	public void setSubjectId(final Integer subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * The annotation repeats the field's key so that photo_id is routed to this setter.
	 */
	@JsonProperty("photo_id")
	public void setPhotoId(final Integer photoId) {
		this.photoId = photoId;
	}

	public void setConfidence(final Double confidence) {
		this.confidence = confidence;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public Integer getPhotoId() {
		return photoId;
	}

	public Double getConfidence() {
		return confidence;
	}

	public Integer getId() {
		return id;
	}

	public RecognizeHikvisionTagResponseDTO getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return "RecognizeHikvisionPersonResponseDTO(subjectId=" + getSubjectId() + ", photoId=" + getPhotoId()
				+ ", confidence=" + getConfidence() + ", id=" + getId() + ", tag=" + getTag() + ")";
	}
}
