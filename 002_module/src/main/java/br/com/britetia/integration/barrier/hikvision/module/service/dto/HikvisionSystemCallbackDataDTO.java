/*
 * Pairs a department name with a screen token, with no JSON mapping rules.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class HikvisionSystemCallbackDataDTO {

  private String department;
  private String screenToken;
}
