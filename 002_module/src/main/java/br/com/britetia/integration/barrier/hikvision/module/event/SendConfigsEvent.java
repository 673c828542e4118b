/*
 * Spring application event carrying a SendConfigsDTO, which the MQTT consumer publishes for each
 * send-configs message. Lombok equality ignores the source and compares only sendConfigs, which
 * @Data also makes settable.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.SendConfigsDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.context.ApplicationEvent;

@Data
@EqualsAndHashCode(callSuper = false)
public class SendConfigsEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	private SendConfigsDTO sendConfigs;

	public SendConfigsEvent(Object source, SendConfigsDTO sendConfigs) {
		super(source);
		this.sendConfigs = sendConfigs;
	}
}
