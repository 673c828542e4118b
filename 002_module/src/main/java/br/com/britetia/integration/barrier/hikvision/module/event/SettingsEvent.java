/*
 * Spring application event wrapping a single SettingDTO. The field is final, so the setting
 * reference is set once at construction and read through the generated getter.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.SettingDTO;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class SettingsEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	private final SettingDTO setting;

	public SettingsEvent(final Object source, final SettingDTO setting) {
        super(source);
        this.setting = setting;
    }
	
}
