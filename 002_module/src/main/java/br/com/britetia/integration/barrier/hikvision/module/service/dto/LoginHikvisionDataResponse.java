/*
 * Holds the token from the data section of the login reply. The underscore keeps the bean property
 * name equal to the JSON key.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.ToString;

@ToString
public class LoginHikvisionDataResponse {

    private String auth_token;

    public String getAuth_token() {
        return this.auth_token;
    }

    public void setAuth_token(final String auth_token) {
        this.auth_token = auth_token;
    }
}
