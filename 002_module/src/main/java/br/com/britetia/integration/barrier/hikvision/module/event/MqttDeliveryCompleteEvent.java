/*
 * A Spring application event for a completed MQTT delivery. It carries the Paho delivery token,
 * which is attached after construction.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.springframework.context.ApplicationEvent;

public class MqttDeliveryCompleteEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    /**
     * The constructor does not set this field, so it stays null until token is called. That setter
     * returns the same event, so the call can be chained right after construction.
     */
    private IMqttDeliveryToken token;

    public MqttDeliveryCompleteEvent(Object source) {
        super(source);
    }

    public IMqttDeliveryToken getToken()
    {
        return this.token;
    }

    public MqttDeliveryCompleteEvent token(final IMqttDeliveryToken token)
    {
        this.token = token;
        return this;
    }

    @Override
    public String toString()
    {
        return "MqttDeliveryCompleteEvent(token=" + this.getToken() + ")";
    }

}
