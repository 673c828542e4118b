/*
 * Builds the card search condition sent as the JSON object named CardInfoSearchCond, which can
 * filter by card number, employee number or both. Each filter is a list of small wrapper objects.
 * Because nulls are excluded, an unset filter is left out of the JSON. Unknown keys are ignored
 * when reading. Equality ignores the fields of the superclass.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@JsonRootName("CardInfoSearchCond")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class HikvisionSearchCardRequestDTO extends HikvisionSearchCardListRequestDTO{

  @JsonProperty("CardNoList")
  private List<CardNoList> cardNoList;

  @JsonProperty("EmployeeNoList")
  private List<EmployeeNoList> employeeNoList;

  /**
   * Each non-null argument becomes a one-element list, so ("123", null) sends only
   * CardNoList:[{"cardNo":"123"}]. A null argument leaves its list null, which drops that key from
   * the JSON. Arrays.asList returns a fixed-size list, so add and remove on it throw.
   */
  public HikvisionSearchCardRequestDTO(final String cardNo, final String employeeNo) {
    if (cardNo != null) {
      cardNoList = Arrays.asList(new HikvisionSearchCardRequestDTO.CardNoList(cardNo));
    }
    if (employeeNo != null) {
      employeeNoList = Arrays.asList(new HikvisionSearchCardRequestDTO.EmployeeNoList(employeeNo));
    }
  }

  /**
   * Wraps one card number so that each list entry serializes as an object with a single cardNo
   * key.
   */
  @Data
  @AllArgsConstructor
  @NoArgsConstructor
  private static class CardNoList {
    private String cardNo;
  }

  /**
   * Same shape as CardNoList, under the employeeNo key.
   */
  @Data
  @AllArgsConstructor
  @NoArgsConstructor
  private static class EmployeeNoList {
    private String employeeNo;
  }
}
