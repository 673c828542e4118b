/*
 * Gathers the login fields (user, password, captcha text and an existing token) as plain strings
 * through bean accessors. Because the names are taken from the accessors, auth_token keeps its
 * underscore when serialized, and any field left unset stays null.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.ToString;

@ToString
public class LoginRequestDTO {

    private String username;

    private String captchas;

    private String auth_token;

    private String password;

    public String getUsername() {
        return this.username;
    }

    public String getCaptchas() {
        return this.captchas;
    }

    public String getAuth_token() {
        return this.auth_token;
    }

    public String getPassword() {
        return this.password;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setCaptchas(final String captchas) {
        this.captchas = captchas;
    }

    public void setAuth_token(final String auth_token) {
        this.auth_token = auth_token;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
