/*
 * Builds the CardInfoDelCond request body that names the cards to delete. The body is a CardNoList
 * array of objects, each holding one cardNo, and null fields are left out of the JSON.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.Arrays;
import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonRootName("CardInfoDelCond")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionDeleteCardRequestDTO {

    @JsonProperty("CardNoList")
    private List<CardNoList> cardNoList;

    /**
     * Wraps a single card number, so card "123" yields a CardNoList of [{cardNo: "123"}].
     * Arrays.asList returns a fixed-size list, so calling add on it later throws
     * UnsupportedOperationException.
     */
    public HikvisionDeleteCardRequestDTO(String cardNo) {
        final var cardNoList1 = new CardNoList(cardNo);
        this.cardNoList = Arrays.asList(cardNoList1);
    }

    @Setter
    @Getter
    @EqualsAndHashCode
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class CardNoList {

        private String cardNo;

    }
}
