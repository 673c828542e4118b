/*
 * A Spring application event that carries a settings object to its listeners. The settings are
 * fixed at construction and read back through getSetting.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.SettingDTO;

import org.springframework.context.ApplicationEvent;

public class KaAppStartupEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;

    private final SettingDTO setting;

    public KaAppStartupEvent(Object source, SettingDTO setting) {
        super(source);
        this.setting = setting;
    }

    @Override
    public String toString()
    {
        // Prints the superclass text, which names the source, before the settings.
        return "KaAppStartupEvent(super=" + super.toString() + ", setting=" + this.getSetting() + ")";
    }

    public SettingDTO getSetting()
    {
        return this.setting;
    }
    
}
