/*
 * txId names the response topic: in the test, e0 is answered on erase-users/response/e0, with
 * status -1 for an unknown controller.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Request to erase every user of one controller.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EraseUsersDTO {

    private Integer controllerId;
    private String txId;
    private String moduleSource;

}
