/*
 * Wraps the login reply as a numeric code plus a data section. Callers read the token through
 * data, which is null when the reply has no such section.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.ToString;

@ToString
public class LoginHikvisionResponseDTO {

    /**
     * This is an Integer, so a reply without a code leaves it null, not zero.
     */
    private Integer code;

    private LoginHikvisionDataResponse data;

    public Integer getCode() {
        return this.code;
    }

    public LoginHikvisionDataResponse getData() {
        return this.data;
    }

    public void setCode(final Integer code) {
        this.code = code;
    }

    public void setData(final LoginHikvisionDataResponse data) {
        this.data = data;
    }
}
