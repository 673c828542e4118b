/*
 * Holds the fields for a face-photo request. The one-argument constructor fixes the library type
 * and library id and puts the key access id in FPID. Null fields are left out when the object is
 * serialized.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionSaveSubjectPhotoRequestDTO {
    private String faceLibType;

    /**
     * The explicit names keep the upper-case keys FDID and FPID in the JSON output.
     */
    @JsonProperty("FDID")
    private String FDID;

    @JsonProperty("FPID")
    private String FPID;

    public HikvisionSaveSubjectPhotoRequestDTO(String keyaccessId) {
        this.faceLibType = "blackFD";
        this.FDID = "1";
        this.FPID = keyaccessId;
    }
}
