/*
 * Handles legal-card-pass events. shouldRun requires both the inherited match and the recognition
 * check while holding the config lock, and execute then sends the inherited request. Unlike the
 * face-verify executor, it has no no-mask branch, no time window and no config reset. It sorts
 * right after the face-verify executor when Spring orders this set.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.event.executor;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(1)
public class MinorLegalCardPassExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    private static final Logger log = LoggerFactory.getLogger(MinorLegalCardPassExecutor.class);

    public MinorLegalCardPassExecutor(
        IMqttClient mqttClient,
        @Qualifier("objectMapper") ObjectMapper objectMapperWithRootDisabled,
        ApplicationProperties appProperties)
    {
        super(mqttClient, objectMapperWithRootDisabled, appProperties);
    }

    @Override
    public String getEventType() {
        return Constants.ACCESS_CONTROLLER_EVENT_TYPE;
    }

    @Override
    public Integer getMajorEventType() {
        return Constants.MAJOR_EVENT_TYPE;
    }

    @Override
    public Integer getMinorEventType() {
        return Constants.MINOR_LEGAL_CARD_PASS_TYPE;
    }

    @Override
    public boolean shouldRun(HikvisionCallbackEvent event) {
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            // Short-circuits: recognition runs only when the inherited match passes. Otherwise the
            // method returns false without changing the config.
            if (!super.shouldRun(event)) return false;
            return shouldRunRecognize(event);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(HikvisionCallbackEvent event) {
        // Logs at debug level and forwards the event unchanged; the request runs without holding
        // the config lock.
        log.debug("Legal card pass : {}", event);
        request(event);
    }
}
