/*
 * Publishes a snapshot of every known channel's state to the MQTT status topic. The snapshot is
 * built from the channel map in LoginService: one entry per channel with its address, description,
 * active flag and logged-in flag reported as online, sorted, then wrapped with the barrier server
 * type. It runs on a fixed schedule and also right after a config response event, so consumers see
 * changes without waiting. Publishing happens only while the MQTT client is connected, and
 * failures are logged rather than propagated.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.task;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.enumerator.BlockTemplate;
import br.com.britetia.integration.barrier.hikvision.module.event.SetConfigResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.LoginService;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionStatusCheckDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionStatusCheckWrapperDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class HikvisionStatusMqttProducer {

    private static final Logger log = LoggerFactory.getLogger(HikvisionStatusMqttProducer.class);

    private final ApplicationProperties applicationProperties;

    private final IMqttClient mqttClient;

    private final ObjectMapper objectMapperWithRootDisabled;

    public HikvisionStatusMqttProducer(ApplicationProperties applicationProperties, IMqttClient mqttClient, @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled) {
        this.applicationProperties = applicationProperties;
        this.mqttClient = mqttClient;
        this.objectMapperWithRootDisabled = objectMapperWithRootDisabled;
    }

    /**
     * Runs on a separate thread so whoever raised the config response event is not blocked by
     * serialization and publishing.
     */
    @Async
    @EventListener
    public void handler(SetConfigResponseEvent event) {
        log.debug("Executing publish hikvision barrier status after request config");
        statusCheck();
    }

    /**
     * One property sets both the first delay and the gap between the end of one run and the start
     * of the next.
     */
    @Scheduled(initialDelayString = "${application.task.module-status-publish-in-millis}", fixedDelayString = "${application.task.module-status-publish-in-millis}")
    public void statusCheck() {
        // sorted() after the parallel stream requires HikvisionStatusCheckDTO to be Comparable,
        // and the collected list keeps that sorted order regardless of parallel processing.
        final List<HikvisionStatusCheckDTO> status = LoginService.getAllChannelMap()
            .values()
            .parallelStream()
            .map(config ->
                HikvisionStatusCheckDTO.builder()
                    .controllerId(config.getControllerId())
                    .controllerUrl(config.getControllerUrl())
                    .controllerPort(config.getControllerPort())
                    .description(config.getDescription())
                    .active(config.isActive())
                    .online(config.isLoggedIn())
                    .build()
            )
            .sorted()
            .collect(Collectors.toList());

        final HikvisionStatusCheckWrapperDTO wrapper = HikvisionStatusCheckWrapperDTO.builder()
            .serverType(BlockTemplate.HIKVISION_BARRIER.name())
            .status(status)
            .build();

        publishStatus(wrapper);
    }

    private void publishStatus(Object status) {
        try {
            // When the broker connection is down this publish is skipped, and the next scheduled
            // run tries again.
            if (mqttClient.isConnected()) {

                final byte[] payload = this.objectMapperWithRootDisabled.writeValueAsBytes(status);

                MqttMessage message = new MqttMessage();
                message.setPayload(payload);
                // Retained, so a client that subscribes later immediately receives the last
                // published status.
                message.setRetained(true);

                mqttClient.publish(applicationProperties.getTopic().getStatus(), message);

                log.debug("Publish hikvision barrier status : {}", status);
            }
        } catch (Exception e) {
            // Serialization and publish errors are swallowed here, so neither the scheduler nor
            // the async event handler sees an exception.
            log.error("Cannot publish hikvision barrier status : {}", status, e);
        }
    }
}
