/*
 * Handles reverse-access events from the access controller by forwarding each admitted event
 * through the inherited request. Admission is the inherited match only, evaluated under the config
 * lock. There is no status guard, no status change and no config reset, so it accepts events at
 * any point of an open/close cycle. Spring sorts it after the force-access executor and before the
 * trailing one.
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
@Order(8)
public class MinorReverseAccessExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    private static final Logger log = LoggerFactory.getLogger(MinorReverseAccessExecutor.class);

    public MinorReverseAccessExecutor(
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
        return Constants.MINOR_REVERSE_ACCESS_TYPE;
    }

    @Override
    public boolean shouldRun(HikvisionCallbackEvent event) {
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            // Holding the lock makes this check wait for any status update in progress by another
            // executor on the same config.
            return super.shouldRun(event);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(HikvisionCallbackEvent event) {
        // Runs without the config lock and leaves both the status and the stored access result
        // untouched.
        log.debug("Reverse access : {}", event);
        request(event);
    }
}
