/*
 * A Spring application event with no payload, so listeners learn only that it happened and which
 * source sent it.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import org.springframework.context.ApplicationEvent;

public class MqttClientConnectionEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    
    public MqttClientConnectionEvent(Object source) {
        super(source);
    }
}
