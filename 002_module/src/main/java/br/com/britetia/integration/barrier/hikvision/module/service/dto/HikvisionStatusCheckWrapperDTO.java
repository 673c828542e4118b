/*
 * Groups the status entries of the controllers under a server type label, as one response object.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionStatusCheckWrapperDTO {

  private String serverType;
  /**
   * Its entries implement Comparable on description, so Collections.sort orders them
   * alphabetically.
   */
  private List<HikvisionStatusCheckDTO> status;
}
