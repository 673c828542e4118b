package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Esta classe é utilizada para os retornos de requests dos endpoints de capabilities
 *
 */
@Getter
@ToString
@AllArgsConstructor
public class CapabiltiesDTO<T> {

  /**
   * Values are set only through the all-args constructor: enabled first, then response.
   */
  private boolean enabled;

  private T response;

}
