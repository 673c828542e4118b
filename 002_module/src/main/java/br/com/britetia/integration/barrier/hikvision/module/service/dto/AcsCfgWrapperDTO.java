/*
 * Nests the access-control settings under the top-level "AcsCfg" JSON key.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class AcsCfgWrapperDTO {

  @JsonProperty("AcsCfg")
  private AcsCfgDTO acsCfg;
}
