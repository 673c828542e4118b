/*
 * Holds one controller's address, description and its active and online flags for status reports.
 * Instances sort by description.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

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
public class HikvisionStatusCheckDTO implements Comparable<HikvisionStatusCheckDTO> {

  private Integer controllerId;
  private String controllerUrl;
  private Integer controllerPort;
  private String description;
  /**
   * The two flags are primitives that default to false, so NON_NULL never drops them and they
   * always appear in the JSON.
   */
  private boolean active;
  private boolean online;

  @Override
  public int compareTo(HikvisionStatusCheckDTO dto) {
    // Case-sensitive natural ordering on description, so "B" sorts before "a". A null description
    // here throws a NullPointerException.
    return description.compareTo(dto.getDescription());
  }
}
