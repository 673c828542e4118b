/*
 * Only a builder and getters, so a response is fixed once it is built.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Answer to an erase users request. Status 0 is the only success.
 */
@Getter
@Builder
@ToString
public class EraseUsersResponseDTO {

    private String txId;
    private Integer controllerId;
    private String source;
    private Integer status;
    private String message;

    public Boolean getSuccess() {
        // Comparing from the constant's side makes a null status false instead of throwing; -1 is
        // false too.
        return Integer.valueOf(0).equals(status);
    }

}
