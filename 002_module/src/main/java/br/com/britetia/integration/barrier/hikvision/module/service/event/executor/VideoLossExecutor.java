/*
 * Recognizes video-loss events and only logs them at trace level, so they are consumed without a
 * request, a status change or a reset. It matches on the event type string alone and returns null
 * for both the major and minor codes. Its @Order of -999 places it ahead of every other executor
 * in this set when Spring sorts them.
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
@Order(-999)
public class VideoLossExecutor extends AbstractEventNotificationExecutor implements EventNotificationExecutor {

    private static final Logger log = LoggerFactory.getLogger(VideoLossExecutor.class);

    public VideoLossExecutor(
        IMqttClient mqttClient,
        @Qualifier("objectMapper") ObjectMapper objectMapperWithRootDisabled,
        ApplicationProperties appProperties)
    {
        super(mqttClient, objectMapperWithRootDisabled, appProperties);
    }

    @Override
    public String getEventType() {
        return Constants.VIDEO_LOSS_EVENT_TYPE;
    }

    @Override
    public Integer getMajorEventType() {
        // No major code applies, and shouldRun below does not read these null values.
        return null;
    }

    @Override
    public Integer getMinorEventType() {
        return null;
    }

    @Override
    public boolean shouldRun(HikvisionCallbackEvent event) {
        ReentrantLock lock = event.getConfig().getLock();
        lock.lock();
        try {
            // Skips the inherited check entirely and compares only the event type; the lock is
            // still taken, as in the other executors.
            return event != null && getEventType().equals(event.getEventType());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(HikvisionCallbackEvent event) {
        // The trace-level log is the only effect of handling a video-loss event.
        log.trace("Video loss event : {}", event);
    }
}
