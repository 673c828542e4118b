/*
 * Holds a card-search page request. The no-argument constructor asks for the first page of at most
 * 50 results under search id 0, and the generated all-args constructor sets every field directly.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionSearchCardListRequestDTO {
    private String searchID;
    private Integer searchResultPosition;
    private Integer maxResults;

    public HikvisionSearchCardListRequestDTO() {
        this.searchID = "0";
        this.searchResultPosition = 0;
        this.maxResults = 50;
    }
}
