/*
 * Nests a card reader configuration under "CardReaderCfg"; the builder is used to create it in
 * code, and the no-args constructor gives Jackson a way to instantiate it.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CardReaderCfgWrapper {

  @JsonProperty("CardReaderCfg")
  private CardReaderCfgDTO cardReaderCfg;
}
