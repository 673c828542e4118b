/*
 * A Spring application event that carries a system callback payload together with the
 * configuration it belongs to. The source is passed separately, and both carried values are fixed
 * at construction.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionSystemCallbackDTO;

import org.springframework.context.ApplicationEvent;

public class HikvisionSystemCallbackEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    private final HikvisionSystemCallbackDTO hikvisionSystemCallbackDTO;
    private final ConfigRequestDTO config;

    /**
     * Neither the payload nor the config is checked for null. Only the source must be non-null,
     * because the superclass requires it.
     */
    public HikvisionSystemCallbackEvent(Object source, HikvisionSystemCallbackDTO hikvisionSystemCallbackDTO,
            ConfigRequestDTO config) {
        super(source);
        this.hikvisionSystemCallbackDTO = hikvisionSystemCallbackDTO;
        this.config = config;
    }

    public HikvisionSystemCallbackDTO getHikvisionSystemCallbackDTO() {
        return hikvisionSystemCallbackDTO;
    }

    public ConfigRequestDTO getConfig() {
        return config;
    }
}
