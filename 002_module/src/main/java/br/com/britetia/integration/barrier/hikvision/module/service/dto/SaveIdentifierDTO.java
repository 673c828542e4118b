/*
 * In the test, personId 1002 with identifier "900" makes card 900 belong to user 1002 on the
 * barrier.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A card number (identifier) to be given to a person on every channel.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveIdentifierDTO {

    private Integer personId;
    private String identifier;

}
