/*
 * Binds a user search response from the device: the search identifiers, the match counts and the
 * matched users. The users arrive under the UserInfo key and are read into the save-subject
 * request type. Null fields are dropped on output and unknown keys are ignored on input.
 */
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

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonRootName("UserInfoSearch")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetSubjectListHikvisionResponseDTO {

    private String searchID;
    private String responseStatusStrg;
    private Integer numOfMatches;
    private Integer totalMatches;

    @JsonProperty("UserInfo")
    private List<HikvisionSaveSubjectRequestDTO> users;

    /**
     * The wrapper lets a payload whose top-level key is UserInfoSearch be read into a plain object
     * and then unwrapped through getUserInfoSearch.
     */
    @Setter
    @Getter
    @EqualsAndHashCode
    @ToString
    static public class GetSubjectListHikvisionResponseDTOWrapper {

        @JsonProperty("UserInfoSearch")
        private GetSubjectListHikvisionResponseDTO UserInfoSearch;

    }
}
