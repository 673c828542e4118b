/*
 * Turns Hikvision access-controller callback events into callback messages published over MQTT,
 * and decides whether a reader channel may take a new event. request maps an event into a
 * KeyAccessSystemCallbackDTO and publishes it on the system-callback topic. performed and timeout
 * publish a caller-supplied payload on their own topics, and all three go through the private
 * execute. shouldRunRecognize reads and writes the status and current callback event held on the
 * event's config. Events it cannot run yet go to HikvisionHelper's pending callbacks, which
 * EventNotificationExecutorHandler drains on a schedule.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.event.executor;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.enumerator.SourceEnum;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.KeyAccessSystemCallbackDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Clock;
import java.time.Instant;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;

@Slf4j
public abstract class AbstractEventNotificationExecutor implements EventNotificationExecutor {
    private final IMqttClient mqttClient;
    private final ObjectMapper objectMapper;
    private final ApplicationProperties appProperties;

    public AbstractEventNotificationExecutor(
        final IMqttClient mqttClient,
        final ObjectMapper objectMapper,
        final ApplicationProperties appProperties
    ) {
        this.mqttClient = mqttClient;
        this.objectMapper = objectMapper;
        this.appProperties = appProperties;
    }

    protected void request(final HikvisionCallbackEvent event) {
        final String mediaType = event.getAccessControllerEvent().getMediaType();
        // The card number is sent as identifier only when the media type equals the physical-card
        // constant; a null or different media type leaves identifier null. The instant is split
        // into whole epoch seconds plus a separate offset, and the whole event is attached as
        // callbackEvent.
        final KeyAccessSystemCallbackDTO.KeyAccessSystemCallbackDTOBuilder builder = KeyAccessSystemCallbackDTO.builder()
            .eventCode(event.getKeyAccessEventCode(event.getAccessControllerEvent().getSubEventType()))
            .personId(event.getAccessControllerEvent().getEmployeeNoString())
            .identifier(
                (mediaType != null && mediaType.equals(Constants.PHYSICAL_CARD_MEDIA_TYPE))
                    ? event.getAccessControllerEvent().getCardNo()
                    : null
            )
            .controllerId(event.getConfig().getControllerId())
            .reader(event.getAccessControllerEvent().getKeyAccessReader())
            .epochSecond(event.getInstantDateTime().getEpochSecond())
            .offset(event.getInstantOffSet())
            .blockTemplateId(event.getConfig().getBlockTemplate().getId())
            .mediaType(mediaType)
            .moduleSource(SourceEnum.HIKVISION_BARRIER.name())
            .callbackEvent(event);
        // Publish failures are logged inside execute and not thrown, so request returns normally
        // either way.
        execute(appProperties.getTopic().getSystemCallback(), builder.build());
    }

    /**
     * Serializes dto to JSON bytes with the injected ObjectMapper and publishes it. Returns true
     * only when both serialization and publish succeeded, and false when the client is
     * disconnected or either step threw.
     */
    private boolean execute(final String topic, final Object dto) {
        if (mqttClient.isConnected()) {
            final MqttMessage message = new MqttMessage();
            try {
                message.setPayload(objectMapper.writeValueAsBytes(dto));
                mqttClient.publish(topic, message);
                log.debug("Publish keyaccess system callback : topic={}, dto={}", topic, dto);
                return true;
            } catch (final Exception e) {
                log.error("Cannot publish keyaccess system callback : topic={}, dto={}", topic, dto, e);
            }
        } else {
            log.error("Cannot publish keyaccess system callback because MQTT client is not connected : topic={}, dto={}", topic, dto);
        }
        return false;
    }

    protected void performed(final Object payload) {
        execute(appProperties.getTopic().getSystemCallbackPerformed(), payload);
    }

    protected void timeout(final Object payload) {
        execute(appProperties.getTopic().getSystemCallbackTimeout(), payload);
    }

    /**
     * The event argument is not read: the window is a fixed 3 + 4 = 7 seconds, which
     * shouldRunRecognize adds to the event's time.
     */
    protected Integer getTimeoutForDiscarding(final HikvisionCallbackEvent event) {
        final int maxSecondsTimeOfDay = 3;
        final int maxSecondsBetweenStartOfAuthenticationAndDoorIsClosed = 4;
        return maxSecondsTimeOfDay +
            maxSecondsBetweenStartOfAuthenticationAndDoorIsClosed;
    }

    protected boolean shouldRunRecognize(final HikvisionCallbackEvent event) {
        // True when there is nothing tracked to wait on: no current callback event, no
        // access-controller event or reader number on it, or the config reports that reader's
        // status as expired.
        final boolean currentCallbackEventExpired = event.getConfig().getCurrentCallbackEvent() == null ||
            event.getConfig().getCurrentCallbackEvent().getAccessControllerEvent() == null ||
            event.getConfig().getCurrentCallbackEvent().getAccessControllerEvent().getCardReaderNo() == null ||
            event.getConfig().isCurrentStatusExpired(
                event.getConfig().getCurrentCallbackEvent().getAccessControllerEvent().getCardReaderNo()
            );
        // The event runs when the config is still in its initial status, or when both the incoming
        // reader's status and the tracked event have expired. It then claims the config by
        // recording this executor's minor type and the event, so later events find the channel
        // busy.
        if (Constants.INITIAL_STATUS.equals(event.getConfig().getCurrentStatus()) ||
            (event.getConfig().isCurrentStatusExpired(event.getAccessControllerEvent().getCardReaderNo()) && currentCallbackEventExpired)) {
            log.trace("Callback event should executed : event={}", event);
            event.getConfig()
                .currentStatus(getMinorEventType())
                .currentCallbackEvent(event);
            return true;
        } else {
            final String employeeNo = event.getAccessControllerEvent().getEmployeeNoString();
            final String employeeNoInProcess = event.getConfig().getCurrentCallbackEvent().getAccessControllerEvent().getEmployeeNoString();
            // A second event for the employee already in process is dropped, not queued.
            if (employeeNo.equals(employeeNoInProcess)) {
                log.warn("Discarding callback event because is the same employee : employeeNo={}, employeeNoInProcess={}, event={}",
                    employeeNo, employeeNoInProcess, event);
            } else {
                // For example, an event stamped at time T gets expiresIn T+7s. Checked at T+5s it
                // is queued for the scheduled retry; at T+8s it is discarded.
                final Instant expiresIn = event.getInstantDateTime().plusSeconds(getTimeoutForDiscarding(event));
                final Instant utcNow = Instant.now(Clock.systemUTC());
                if (utcNow.isBefore(expiresIn)) {
                    log.trace("Adding pending callback event for next execution : expiresIn={}, utcNow={}, event={}", expiresIn, utcNow, event);
                    HikvisionHelper.addPendingCallback(event);
                } else {
                    log.warn("Discarding callback event because is expired : expiresIn={}, utcNow={}, event={}", expiresIn, utcNow, event);
                }
            }
            // Every path through this branch returns false, whether the event was queued or
            // discarded.
            return false;
        }
    }
}
