package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * DTO que representa a resposta da API Hikvision para a busca de listas de cartões.
 *
 * <p>Este DTO é utilizado para mapear a resposta JSON do dispositivo após a execução
 * de uma requisição de consulta de cartões cadastrados.</p>
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonRootName("CardInfoSearch")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchCardListHikvisionResponseDTO {

    /**
     * Wrapper opcional para o JSON retornado pela API Hikvision.
     *
     * <p>Esta classe interna ajuda a lidar com o caso em que a resposta vem no formato:</p>
     * <pre>{@code {"CardInfoSearch": {...}}}</pre>
     */
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class SearchCardListHikvisionResponseWrapperDTO {
        /**
         * JsonRootName applies only when the mapper unwraps root values; otherwise deserialize
         * into this wrapper to reach the inner object.
         */
        @JsonProperty("CardInfoSearch")
        private SearchCardListHikvisionResponseDTO CardInfoSearch;
    }

    /**
     * The name is explicit because the JSON key is searchID, with uppercase ID.
     */
    @JsonProperty("searchID")
    private String searchId;

    private String responseStatusStrg;

    private Integer numOfMatches;

    private Integer totalMatches;

    /**
     * Matched cards arrive under CardInfo, each in the same shape used to save a card.
     */
    @JsonProperty("CardInfo")
    private List<HikvisionSaveCardRequestDTO> cards;
}
