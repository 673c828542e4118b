/*
 * Holds a card record that is serialized under a CardInfo root, with null fields dropped and
 * unknown incoming fields ignored.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonRootName(value = "CardInfo")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionSaveCardRequestDTO {
    private String employeeNo;
    private String cardNo;
    private String cardType;

    /**
     * Reuses the subject's key access id as employeeNo, the same value
     * HikvisionSaveSubjectRequestDTO uses, so the card and the user share one employee number. The
     * card type is always normalCard.
     */
    public HikvisionSaveCardRequestDTO(SaveSubjectRequestDTO dto) {
        this.employeeNo = dto.getKeyAccessId();
        this.cardNo = dto.getIdentifier();
        this.cardType = "normalCard";
    }
}
