/*
 * Closes the open/close cycle. shouldRun accepts a lock-close event only while the config status
 * is the lock-open value written by the lock-open executor, and then records the close status.
 * execute reports the stored access validation result as performed and resets the config. Both
 * steps take the config lock, so the status test, the status update and the reset each happen
 * while other executors locking that config wait.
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
@Order(4)
public class MinorLockCloseExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    private static final Logger log = LoggerFactory.getLogger(MinorLockCloseExecutor.class);

    public MinorLockCloseExecutor(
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
        return Constants.MINOR_LOCK_CLOSE_TYPE;
    }

    @Override
    public boolean shouldRun(HikvisionCallbackEvent event) {
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            // A close event with no preceding open is ignored. The status guard runs before the
            // inherited check, so such an event is rejected without reaching the parent logic.
            if (!Constants.MINOR_LOCK_OPEN_TYPE.equals(event.getConfig().getCurrentStatus())) return false;
            if (!super.shouldRun(event)) return false;
            // The status changes only after both checks pass, so a rejected event leaves the
            // lock-open status in place for a later close or timeout event.
            event.getConfig().setCurrentStatus(getMinorEventType());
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
            // The stored validation result is given the performed access code before being handed
            // to performed.
            performed(event.getConfig().getCurrentAccessValidationResult().accessCodeType(Constants.KEYACCESS_PERFORMED_ACCESS_CODE_TYPE));
        } finally {
            // Reset and logging happen in the finally block before unlock. The config is therefore
            // cleared even if performed throws, and no other thread locking the config sees it
            // between the report and the reset.
            event.getConfig().reset();
            log.debug("Lock closed : {}", event);
            lock.unlock();
        }
    }
}
