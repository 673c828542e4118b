/*
 * Handles force-access events from the access controller. An event is admitted by the inherited
 * check alone, evaluated under the config lock, and is then forwarded through the inherited
 * request. There is no status change and no config reset. Its @Order value places it after the
 * face, card and lock executors in this set when Spring sorts them.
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
@Order(7)
public class MinorForceAccessExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    private static final Logger log = LoggerFactory.getLogger(MinorForceAccessExecutor.class);

    public MinorForceAccessExecutor(
        IMqttClient mqttClient,
        @Qualifier("objectMapper") ObjectMapper objectMapperWithRootDisabled,
        ApplicationProperties appProperties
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
        return Constants.MINOR_FORCE_ACCESS_TYPE;
    }

    @Override
    public boolean shouldRun(HikvisionCallbackEvent event) {
        // The lock makes this check wait while the lock-open, lock-close or timeout executors are
        // testing or changing the status of the same config.
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            return super.shouldRun(event);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(HikvisionCallbackEvent event) {
        // Runs outside the config lock and does not touch the current status, so an ongoing
        // open/close cycle is left as it is.
        log.debug("Force access : {}", event);
        request(event);
    }
}
