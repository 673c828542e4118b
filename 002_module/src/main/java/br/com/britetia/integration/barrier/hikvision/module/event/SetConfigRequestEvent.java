/*
 * Spring application event carrying a set of config requests. The MQTT consumer publishes it with
 * only the Hikvision barrier block-template entries, so the set it passes can be empty but is
 * never null.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;

import java.util.Set;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class SetConfigRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	private final Set<ConfigRequestDTO> configs;

	public SetConfigRequestEvent(final Object source, final Set<ConfigRequestDTO> configs) {
        super(source);
        this.configs = configs;
    }
	
}
