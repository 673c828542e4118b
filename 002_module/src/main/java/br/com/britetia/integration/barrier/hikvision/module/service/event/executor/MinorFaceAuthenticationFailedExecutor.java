/*
 * Handles access-controller events whose sub-event type is the face-authentication-failed
 * constant, forwarding each one as a system callback through request. Its shouldRun performs the
 * default major, minor and event-type match while holding the event config's lock.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.event.executor;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Order 5 places it before the card and gate executors (10 to 12) and far ahead of
 * DiscardingExecutor (999) in the handler's scan.
 */
@Slf4j
@Component
@Order(5)
public class MinorFaceAuthenticationFailedExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    public MinorFaceAuthenticationFailedExecutor(
        final IMqttClient mqttClient,
        @Qualifier("objectMapper") final ObjectMapper objectMapperWithRootDisabled,
        final ApplicationProperties appProperties
    ) {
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
        return Constants.MINOR_FACE_AUTHENTICATION_FAILED_TYPE;
    }

    @Override
    public boolean shouldRun(final HikvisionCallbackEvent event) {
        // The lock is taken from the event's config, so a null event or config throws here, ahead
        // of the default null checks.
        final ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            return super.shouldRun(event);
        } finally {
            // Unlocking in finally keeps the config's lock from staying held when the match
            // throws.
            lock.unlock();
        }
    }

    @Override
    public void execute(final HikvisionCallbackEvent event) {
        log.debug("Face authentication failed : {}", event);
        // Publishes the mapped DTO on the system-callback topic; failures end in a log entry, not
        // an exception.
        request(event);
    }
}
