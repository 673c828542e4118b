/*
 * Forwards SendConfigsEvent and SetConfigResponseEvent to the matching handler of
 * SystemConfigServiceClient. SetConfigResponseEvent is what LoginService publishes after applying
 * a config set, so login results reach the client through here.
 */
package br.com.britetia.integration.barrier.hikvision.module.service;

import br.com.britetia.integration.barrier.hikvision.module.event.SendConfigsEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SetConfigResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.client.SystemConfigServiceClient;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service("systemConfigServiceListener")
public class SystemConfigServiceListener {

    private final SystemConfigServiceClient systemConfigServiceClient;

    public SystemConfigServiceListener(SystemConfigServiceClient systemConfigServiceClient) {
        this.systemConfigServiceClient = systemConfigServiceClient;
    }

    @Async
    @EventListener
    public void handler(SendConfigsEvent event) {
        systemConfigServiceClient.handler(event);
    }

    @Async
    @EventListener
    public void handler(SetConfigResponseEvent event) {
        systemConfigServiceClient.handler(event);
    }

}
