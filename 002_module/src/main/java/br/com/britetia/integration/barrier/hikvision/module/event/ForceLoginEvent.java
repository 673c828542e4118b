/*
 * Spring application event with no payload beyond its source object.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import org.springframework.context.ApplicationEvent;

public class ForceLoginEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public ForceLoginEvent(Object source) {
		super(source);
	}
}
