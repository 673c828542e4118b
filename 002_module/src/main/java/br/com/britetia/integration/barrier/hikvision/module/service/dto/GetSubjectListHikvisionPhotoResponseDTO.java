/*
 * Holds one photo entry of a subject record, with snake_case fields named as the keys they bind to
 * and Lombok getters and setters.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class GetSubjectListHikvisionPhotoResponseDTO {

    private Integer company_id;
    private Integer id;
    private String url;
    private Integer quality;
    private String subject_id;
    private Integer version;
    private String origin_url;
}
