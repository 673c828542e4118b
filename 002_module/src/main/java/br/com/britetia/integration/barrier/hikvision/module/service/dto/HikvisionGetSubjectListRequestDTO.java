/*
 * Carries the user-search paging condition: a search id, the offset of the first result and the
 * page size. The no-arg constructor asks for results from offset 0, up to 9999 in one page, under
 * search id "1".
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@JsonRootName("UserInfoSearchCond")
@JsonInclude(JsonInclude.Include.NON_NULL) // when compile the json remove nulls fields
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionGetSubjectListRequestDTO {

    private String searchID;
    private Integer searchResultPosition;
    private Integer maxResults;

    public HikvisionGetSubjectListRequestDTO() {
        this.searchID="1";
        this.searchResultPosition=0;
        this.maxResults=9999;
    }
}
