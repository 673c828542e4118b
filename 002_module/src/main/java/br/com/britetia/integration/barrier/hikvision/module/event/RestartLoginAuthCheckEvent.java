/*
 * A Spring application event with no payload, so only its type and source reach the listeners.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import org.springframework.context.ApplicationEvent;

public class RestartLoginAuthCheckEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;

    public RestartLoginAuthCheckEvent(Object source) {
        super(source);
    }
    
}
