/*
 * A Spring application event that carries a URL string and a configuration to its listeners. Both
 * are set only by the constructor, are not checked for null, and are read through their getters.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;

import org.springframework.context.ApplicationEvent;

public class ReconnectEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    private String urlStr;
    private ConfigRequestDTO config ;
    
    public ReconnectEvent(Object source, String urlStr, ConfigRequestDTO config) {
        super(source);
        this.urlStr = urlStr;
        this.config = config;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public ConfigRequestDTO getConfig() {
        return config;
    }
}
