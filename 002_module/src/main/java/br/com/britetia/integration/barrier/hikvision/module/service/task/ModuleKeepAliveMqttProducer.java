/*
 * Periodically announces that the module is alive by publishing its metadata to the keep-alive
 * MQTT topic. Each beat carries the short name, a fixed display label, the application context
 * startup time, the build version and build time, and the active profiles. The beat is sent only
 * while the MQTT client is connected, and any serialization or publish error is logged and dropped
 * so later beats still run.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.task;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ModuleMetadataDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ModuleKeepAliveMqttProducer {

    private static final Logger log = LoggerFactory.getLogger(ModuleKeepAliveMqttProducer.class);

    /**
     * Falls back to hik-barrier when spring.application.short-name is not configured.
     */
    @Value("${spring.application.short-name:hik-barrier}")
    private String shortName;

    private final ApplicationProperties applicationProperties;

    private final IMqttClient mqttClient;

    private final ObjectMapper objectMapperWithRootDisabled;

    private final ApplicationContext applicationContext;

    private final Environment environment;

    /**
     * BuildProperties is only available when build info is generated, so this bean depends on that
     * being present at startup.
     */
    private final BuildProperties buildProperties;

    public ModuleKeepAliveMqttProducer(ApplicationProperties applicationProperties,
                                       IMqttClient mqttClient,
                                       @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled,
                                       ApplicationContext applicationContext,
                                       Environment environment,
                                       BuildProperties buildProperties) {
        this.applicationProperties = applicationProperties;
        this.mqttClient = mqttClient;
        this.objectMapperWithRootDisabled = objectMapperWithRootDisabled;
        this.applicationContext = applicationContext;
        this.environment = environment;
        this.buildProperties = buildProperties;
    }

    /**
     * Default 60000 ms between the end of one beat and the start of the next; with no initial
     * delay the first beat runs as soon as scheduling starts.
     */
    @Scheduled(fixedDelayString = "${application.task.module-keep-alive-publish-in-millis:60000}")
    private void publishKeepAlive() {
        try {
            if (mqttClient.isConnected()) {

                final byte[] payload = objectMapperWithRootDisabled.writeValueAsBytes(new ModuleMetadataDTO(
                    shortName,
                    "Módulo Catracas Hikvision",
                    applicationContext.getStartupDate(),
                    buildProperties.getVersion(),
                    environment.getActiveProfiles(),
                    buildProperties.getTime().toString()
                ));

                MqttMessage message = new MqttMessage();
                // Not retained, unlike the status message, so a late subscriber waits for the next
                // beat.
                message.setPayload(payload);

                mqttClient.publish(applicationProperties.getTopic().getKeepAlive(), message);

                log.debug("Publish hikvision module keep alive");
            }
        } catch (Exception e) {
            log.error("Cannot publish hikvision module keep alive: {}", e.getMessage(), e);
        }
    }
}
