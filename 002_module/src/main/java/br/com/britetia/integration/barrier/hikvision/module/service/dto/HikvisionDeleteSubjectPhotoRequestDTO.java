/*
 * Written as {"FPID":[{"value":id}]}. The no-argument constructors let Jackson read the same shape
 * back.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Deletes the face pictures of one subject, whose FPID is its keyAccessId as in
 * HikvisionSaveSubjectPhotoRequestDTO.
 */
@Data
@NoArgsConstructor
public class HikvisionDeleteSubjectPhotoRequestDTO {

    @JsonProperty("FPID")
    private List<FPID> fpid;

    public HikvisionDeleteSubjectPhotoRequestDTO(String keyaccessId) {
        // Arrays.asList gives a fixed-size list holding exactly one FPID.
        this.fpid = Arrays.asList(new FPID(keyaccessId));
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FPID {
        private String value;
    }
}
