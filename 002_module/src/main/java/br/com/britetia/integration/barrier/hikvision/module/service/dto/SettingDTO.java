/*
 * Holds the module host, port and secured flag, and derives from that flag which scheme constant
 * to use when reaching the module.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;

import lombok.Data;

@Data
public class SettingDTO {
    private String moduleHost;
    private Integer modulePort;
    private Boolean moduleSecured;

    /**
     * A null flag counts as false, so HTTP is chosen.
     */
    public boolean isHttps() {
        return Boolean.TRUE.equals(moduleSecured);
    }

    public String getProtocolType() {
        return isHttps() ? Constants.HTTPS_SCHEME : Constants.HTTP_SCHEME;
    }
}
