/*
 * Holds one subject record from a subject list response. Its snake_case fields are named as the
 * keys they bind to, and it nests a list of photo records beside an untyped groups list.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
public class GetSubjectListHikvisionDataResponseDTO {

    private String title;
    private Integer subject_type;
    private Integer id;
    private Integer company_id;
    private String department;
    private String description;
    private String avatar;
    private String name;
    private List<Object> groups;
    private List<GetSubjectListHikvisionPhotoResponseDTO> photos;
}
