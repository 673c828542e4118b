/*
 * Ends an open-lock cycle through the timeout path. shouldRun accepts a passing-timeout event only
 * while the status is lock-open, the same guard the lock-close executor uses. execute then gives
 * the stored validation result the give-up access code, passes it to the inherited timeout, and
 * resets the config. Both methods take the config lock, so the status test, the update and the
 * reset do not interleave with other executors locking that config.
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
@Order(3)
public class MinorPassingTimeoutExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    private static final Logger log = LoggerFactory.getLogger(MinorPassingTimeoutExecutor.class);

    public MinorPassingTimeoutExecutor(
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
        return Constants.MINOR_PASSING_TIMEOUT_TYPE;
    }

    @Override
    public boolean shouldRun(HikvisionCallbackEvent event) {
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            // Without a preceding lock-open status the event is dropped before the inherited check
            // runs.
            if (!Constants.MINOR_LOCK_OPEN_TYPE.equals(event.getConfig().getCurrentStatus())) return false;
            if (!super.shouldRun(event)) return false;
            // The status is set to the major event type value returned above, and stays so until
            // execute resets the config.
            event.getConfig().setCurrentStatus(getMajorEventType());
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(HikvisionCallbackEvent event) {
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            // The give-up code is applied to the stored validation result before it is passed to
            // timeout.
            timeout(event.getConfig().getCurrentAccessValidationResult().accessCodeType(Constants.KEYACCESS_GIVE_UP_ACCESS_CODE_TYPE));
            // Reset sits inside the try rather than in the finally, so it is skipped if timeout
            // throws; the lock is still released.
            event.getConfig().reset();
            log.debug("Passing timeout : {}", event);
        } finally {
            lock.unlock();
        }
    }
}
