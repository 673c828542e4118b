/*
 * Maps a callback payload whose JSON keys are snake_case, such as event_type, onto camelCase
 * fields. Keys it does not declare are ignored.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionSystemCallbackDTO {
  @JsonProperty("event_type")
  private Integer eventType;

  @JsonProperty("screen_token")
  private String screenToken;

  @JsonProperty("subject_id")
  private Long subjectId;

  @JsonProperty("confidence")
  private Double confidence;

  @JsonProperty("timestamp")
  private Long timestamp;

  @JsonProperty("temperature")
  private Double temperature;

  @JsonProperty("pass_type")
  private Integer passType;

  /**
   * Replaces the generated getter, so callers get 0 instead of null when subject_id was missing.
   * Serialization through this getter also writes 0.
   */
  public Long getSubjectId(){
    return subjectId != null ? subjectId : 0L;
  }
}
