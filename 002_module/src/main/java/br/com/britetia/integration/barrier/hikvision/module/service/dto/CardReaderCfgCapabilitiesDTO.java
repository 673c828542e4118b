/*
 * Reads card reader capabilities, where cardReaderNo lists the reader numbers the device accepts.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class CardReaderCfgCapabilitiesDTO {

  private CardReaderNo cardReaderNo;

  @Data
  public static class CardReaderNo {
    @JsonProperty("@opt")
    public List<Integer> options;
  }
}
