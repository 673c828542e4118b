/*
 * Handles face-verification-pass events from the access controller. shouldRun admits an event only
 * when both the inherited check and the recognition check pass, and it holds the config lock while
 * doing so. For most access codes execute just sends the inherited request. For the no-mask code
 * it limits that request to one per window, always reports a failed remote check, and then resets
 * the shared config. The config object carries the lock, the no-mask timestamp and the state that
 * reset clears.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.event.executor;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.client.RemoteCheckServiceClient;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(0)
public class MinorFaceVerifyPassExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    private static final Logger log = LoggerFactory.getLogger(MinorFaceVerifyPassExecutor.class);
    /**
     * Used only on the no-mask path, to report a failed check for the event's serial number.
     */
    private final RemoteCheckServiceClient remoteCheckServiceClient;

    public MinorFaceVerifyPassExecutor(
        IMqttClient mqttClient,
        RemoteCheckServiceClient remoteCheckServiceClient,
        @Qualifier("objectMapper") ObjectMapper objectMapperWithRootDisabled,
        ApplicationProperties appProperties)
    {
        super(mqttClient, objectMapperWithRootDisabled, appProperties);
        this.remoteCheckServiceClient = remoteCheckServiceClient;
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
        return Constants.MINOR_FACE_VERIFY_PASS_TYPE;
    }

    @Override
    public boolean shouldRun(HikvisionCallbackEvent event) {
        // The config lock is held across both checks, so they see one consistent config state with
        // respect to the other executors here that lock the same config.
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            log.trace("Callback event running : event={}", event);
            if (!super.shouldRun(event)) return false;
            // Recognition is only consulted after the inherited match succeeds, and both checks
            // run inside the lock.
            return shouldRunRecognize(event);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(HikvisionCallbackEvent event) {
        log.debug("Face verify pass : {}", event);
        // The access code is derived from the event's sub-event type. Any code other than no-mask
        // takes the plain request path and returns before the try, leaving the config as it is.
        if (!Constants.KEYACCESS_NO_MASK_ACCESS_CODE_TYPE.equals(
                event.getKeyAccessEventCode(event.getAccessControllerEvent().getSubEventType()))) {
            request(event);
            return;
        }
        try {
            // Throttle the no-mask request to at most once every 3 seconds
            if (event.getConfig().getLastNoMaskStrategyFailedAt() + 3000L < System.currentTimeMillis()) {
                // Example: last failure at 10000 and now 12500 gives 13000 < 12500, which is
                // false, so no request is sent. At 13001 the request fires and the stored time
                // becomes the current time.
                event.getConfig().setLastNoMaskStrategyFailedAt(System.currentTimeMillis());
                request(event);
            }
            // Runs for every no-mask event, even when the window check skipped the request.
            remoteCheckServiceClient.remoteCheck(
                event.getAccessControllerEvent().getSerialNo(),
                Constants.FAILED_CHECK_RESULT, event.getConfig()
            );
        } finally {
            // Because this is in a finally block, the config is reset even if request or the
            // remote check throws.
            event.getConfig().reset();
        }
    }
}
