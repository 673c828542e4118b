/*
 * Spring application event carrying one ConfigResponseDTO, not a set. The field is final and set
 * from the constructor argument as given, so the reference is fixed after construction.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigResponseDTO;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class SetConfigResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	private final ConfigResponseDTO configs;

	public SetConfigResponseEvent(final Object source, final ConfigResponseDTO configs) {
        super(source);
        this.configs = configs;
    }
}
