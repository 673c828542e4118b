/*
 * Catch-all executor that accepts any event and only logs it at debug level, publishing nothing.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.event.executor;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@Order(999)
public class DiscardingExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    public DiscardingExecutor(
        final IMqttClient mqttClient,
        @Qualifier("objectMapper") final ObjectMapper objectMapperWithRootDisabled,
        final ApplicationProperties appProperties
    ) {
        super(mqttClient, objectMapperWithRootDisabled, appProperties);
    }

    @Override
    public String getEventType() {
        // The three type getters return null. shouldRun is overridden, so the default type
        // comparison, which would call equals on these values, is not used here.
        return null;
    }

    @Override
    public Integer getMajorEventType() {
        return null;
    }

    @Override
    public Integer getMinorEventType() {
        return null;
    }

    @Override
    public boolean shouldRun(final HikvisionCallbackEvent event) {
        // Accepting everything keeps an event that reaches this executor from falling through to
        // the handler's "executor not found" branch.
        return true;
    }

    @Override
    public void execute(final HikvisionCallbackEvent event) {
        log.debug("Discarding event : {}", event);
    }
}
