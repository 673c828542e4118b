/*
 * Unwraps a capabilities response whose card reader data sits under the "CardReaderCfg" key.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class CardReaderCfgCapabiltiesWrapper {

  @JsonProperty("CardReaderCfg")
  private CardReaderCfgCapabilitiesDTO cardReaderCfg;
}
