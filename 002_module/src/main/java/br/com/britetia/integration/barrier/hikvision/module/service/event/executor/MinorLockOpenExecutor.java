/*
 * Moves the config from the waiting status to the lock-open status when a lock-open event arrives.
 * This status is what the lock-close and passing-timeout executors require before they act. The
 * transition happens entirely in shouldRun under the config lock, and execute only logs, so
 * nothing is sent for the open itself.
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
@Order(2)
public class MinorLockOpenExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    private static final Logger log = LoggerFactory.getLogger(MinorLockOpenExecutor.class);

    public MinorLockOpenExecutor(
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
        return Constants.MINOR_LOCK_OPEN_TYPE;
    }

    @Override
    public boolean shouldRun(HikvisionCallbackEvent event) {
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            // Only a config waiting for an open accepts the event; an open arriving after the
            // status has moved on is dropped.
            if (!Constants.WAITING_MINOR_LOCK_OPEN_TYPE.equals(event.getConfig().getCurrentStatus())) return false;
            if (!super.shouldRun(event)) return false;
            // The check and the update share one lock acquisition, so two concurrent open events
            // on the same config cannot both pass the waiting guard.
            event.getConfig().setCurrentStatus(getMinorEventType());
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(HikvisionCallbackEvent event) {
        // No request or reset happens here; the stored access result stays in the config for the
        // close or timeout step.
        log.debug("Lock opened : {}", event);
    }
}
