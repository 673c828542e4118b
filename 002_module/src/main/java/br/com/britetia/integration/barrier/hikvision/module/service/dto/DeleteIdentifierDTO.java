/*
 * Bound with unknown fields ignored; in the test, sending identifier "900" removes card 900 from
 * the barrier.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A card number (identifier) to be removed from every channel.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteIdentifierDTO {

    private String identifier;

}
