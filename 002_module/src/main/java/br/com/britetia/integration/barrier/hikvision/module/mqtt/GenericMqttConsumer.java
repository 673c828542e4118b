/*
 * Subscribes to the receiver-settings topic and reconfigures the module whenever settings arrive
 * there. A subscription is made when a client connection event is received, and also on
 * application readiness if the client is already connected. Each non-empty message is parsed into
 * a SettingDTO and saved through SettingService. The custom container is then reset with a startup
 * event carrying that setting, together with a callback that unsubscribes from the settings topic.
 * Empty payloads only log a warning, and every failure is logged instead of being thrown.
 */
package br.com.britetia.integration.barrier.hikvision.module.mqtt;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.CustomContainerConfiguration;
import br.com.britetia.integration.barrier.hikvision.module.event.KaAppStartupEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.MqttClientConnectionEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.SettingService;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SettingDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SettingWrapperDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class GenericMqttConsumer {

    private static final Logger log = LoggerFactory.getLogger(GenericMqttConsumer.class);

    private final SettingService settingService;
    private final ObjectMapper mapper;
    private final IMqttClient client;
    private final ApplicationProperties appProps;
    private final CustomContainerConfiguration customContainerConfiguration;


    public GenericMqttConsumer(SettingService settingService,
                               @Qualifier("objectMapper") ObjectMapper mapper,
                               IMqttClient client,
                               ApplicationProperties appProps,
                               CustomContainerConfiguration customContainerConfiguration) {
        this.settingService = settingService;
        this.mapper = mapper;
        this.client = client;
        this.appProps = appProps;
        this.customContainerConfiguration = customContainerConfiguration;
    }

    /**
     * Covers a connection made or restored after startup; the ready-event listener below covers a
     * client already connected before the application finished starting.
     */
    @EventListener
    public void start(MqttClientConnectionEvent event) {
        subscribes();
    }

    @EventListener
    public void start(ApplicationReadyEvent event) {
        if (client.isConnected()) {
            subscribes();
        }
    }

    private void subscribes() {
        try {
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getReceiverSettings());
            client.subscribe(appProps.getTopic().getReceiverSettings(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // Catching everything here keeps a bad payload or a save failure from being
                    // thrown back into the MQTT client; the failure is only logged.
                    try {
                        log.debug("Message arrived : topic={}, message={}", topic, message);
                        if (message.getPayload() != null && message.getPayload().length > 0) {
                            final SettingDTO setting = deserializeSettings(message);
                            settingService.save(setting);

                            //Reset custom container
                            customContainerConfiguration.configuration(new KaAppStartupEvent(this, setting), () -> {
                                try {
                                    client.unsubscribe(appProps.getTopic().getReceiverSettings());
                                } catch (MqttException e1) {
                                    log.error("Module restart error : {}", setting, e1);
                                }
                            });

                        } else {
                            // An empty payload is read as the module having no configuration yet,
                            // so nothing is saved and no reset happens.
                            log.warn("The module is not configured in KeyAccess. Please, check configurations in KeyAccess.");
                        }

                    } catch (Exception e) {
                        log.error("Cannot reconfigure module : topic={}, payload={}, message={}", topic, message, e.getMessage(), e);
                    }
                }
            });
        } catch (MqttException e) {
            log.error("Failed to subscribe mqtt topic : {}", appProps.getTopic().getReceiverSettings(), e);
        }
    }

    /**
     * Accepts two payload shapes. A flat SettingDTO is tried first; if it parses to null or has no
     * moduleHost, the same bytes are read again as a SettingWrapperDTO and its inner setting is
     * used. If the wrapper is null, the first result is returned unchanged.
     */
    private SettingDTO deserializeSettings(final MqttMessage message) throws Exception {
        SettingDTO setting = mapper.readValue(message.getPayload(), SettingDTO.class);
        if (setting == null || setting.getModuleHost() == null) {
            SettingWrapperDTO wrapper = mapper.readValue(message.getPayload(), SettingWrapperDTO.class);
            if (wrapper != null) {
                setting = wrapper.getSetting();
            }
        }
        return setting;
    }
}
