/*
 * Publishes the module's responses to the MQTT broker, one asynchronous Spring event listener per
 * response event type. Each handler serializes its event's data to JSON bytes with the qualified
 * ObjectMapper, picks a topic, and hands the message to the shared publish helper. The helper
 * sends through the injected client proxy and, on failure, sleeps and retries up to the broker's
 * configured maximum attempts. Serialization or publish failures are caught and logged, so no
 * handler throws back to the code that published the event.
 */
package br.com.britetia.integration.barrier.hikvision.module.mqtt;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.MqttClientProxyConfiguration;
import br.com.britetia.integration.barrier.hikvision.module.event.DeletePersonResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.EraseUsersResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.PhotoCheckResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SavePersonResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SetConfigResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.UpdatePersonResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.PhotoCheckResponseDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class BarrierMqttProducer {

    private static final Logger log = LoggerFactory.getLogger(BarrierMqttProducer.class);

    /**
     * Every handler serializes with this qualified mapper bean, not the application's default
     * ObjectMapper.
     */
    @Autowired
    @Qualifier("withRootDisabled")
    private ObjectMapper objectMapperWithRootDisabled;

    @Autowired
    private ApplicationProperties appProperties;

    @Autowired
    private MqttClientProxyConfiguration mqttClientProxy;

    /**
     * Base topic names are read from application properties; the erase-users and photo-check
     * handlers extend theirs with a per-message suffix.
     */
    @Value("${application.topic.config-response}")
    private String configResponseTopic;

    @Value("${application.topic.person-delete-response}")
    private String personDeleteResponseTopic;

    @Value("${application.topic.person-save-response}")
    private String personSaveResponseTopic;

    @Value("${application.topic.person-update-response}")
    private String personUpdateResponseTopic;

    @Value("${application.topic.photo-check-response}")
    private String photoCheckResponseTopic;


    @Value("${application.topic.erase-users}")
    private String eraseUsersTopic;


    @Async
    @EventListener
    public void handle(EraseUsersResponseEvent event) {
        log.trace("init method handle(EraseUsersResponseEvent event) -> {}. ", event);
        // The reply goes to a per-transaction subtopic, so base topic T and txId 42 give
        // "T/response/42".
        String topicName = String.format("%s/response/%s", eraseUsersTopic, event.getDto().getTxId());
        try {
            // The body wraps the DTO with a top-level success flag. Map.of rejects null values, so
            // a null success flag throws here; the catch below then logs it and nothing is sent.
            MqttMessage message = new MqttMessage(objectMapperWithRootDisabled.writeValueAsBytes(Map.of("success", event.getDto().getSuccess(), "payload", event.getDto())));

            if (publish(topicName, message, 1)) {
                log.debug("msg sent to : topic={}, txId={}", topicName, event.getDto().getTxId());
            }

        } catch (Exception e) {
            log.error("Cannot publish erase users response : topic={}, txId={}", topicName, event.getDto().getTxId(), e);
        }
    }

    @Async
    @EventListener
    public void handle(SetConfigResponseEvent event) {
        log.trace("init method handle(SetConfigResponseEvent event) -> {}. ", event);
        try {
            // Only the config collection from the event is sent, to a single fixed topic.
            MqttMessage message = new MqttMessage(this.objectMapperWithRootDisabled.writeValueAsBytes(event.getConfigs()));
            if(publish(configResponseTopic, message, 1)) {
                log.debug("msg sent to : topic={}", configResponseTopic);
            }
        } catch (Exception e) {
            log.error("Cannot publish config response : topic={}", configResponseTopic, e);
        }
    }


    @Async
    @EventListener
    public void handle(DeletePersonResponseEvent event) {
        log.trace("init method handle(DeletePersonResponseEvent event) -> {}. ", event);
        try {
            // The whole transaction is serialized, not only its payload.
            MqttMessage message = new MqttMessage(this.objectMapperWithRootDisabled.writeValueAsBytes(event.getTransaction()));
            if(publish(personDeleteResponseTopic, message, 1)) {
                log.debug("msg sent to : topic={}, txId={}, size={}", personDeleteResponseTopic, event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
            }
        } catch (Exception e) {
            log.error("Cannot publish delete person response : topic={}, txId={}", personDeleteResponseTopic, event.getTransaction().getTxId(), e);
        }
    }

    /**
     * Mirrors the delete handler: the whole transaction is sent to the save-response topic.
     */
    @Async
    @EventListener
    public void handle(SavePersonResponseEvent event) {
        log.trace("init method handle(SavePersonResponseEvent event) -> {}. ", event);
        try {
            MqttMessage message = new MqttMessage(this.objectMapperWithRootDisabled.writeValueAsBytes(event.getTransaction()));
            if(publish(personSaveResponseTopic, message, 1)) {
                log.debug("msg sent to : topic={}, txId={}, size={}", personSaveResponseTopic, event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
            }
        } catch (Exception e) {
            log.error("Cannot publish save person response : topic={}, txId={}", personSaveResponseTopic, event.getTransaction().getTxId(), e);
        }
    }

    /**
     * Mirrors the delete handler: the whole transaction is sent to the update-response topic.
     */
    @Async
    @EventListener
    public void handle(UpdatePersonResponseEvent event) {
        log.trace("init method handle(UpdatePersonResponseEvent event) -> {}. ", event);
        try {
            MqttMessage message = new MqttMessage(this.objectMapperWithRootDisabled.writeValueAsBytes(event.getTransaction()));
            if(publish(personUpdateResponseTopic, message, 1)) {
                log.debug("msg sent to : topic={}, txId={}, size={}", personUpdateResponseTopic, event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
            }
        } catch (Exception e) {
            log.error("Cannot publish update person response : {}", personUpdateResponseTopic, event.getTransaction().getTxId(), e);
        }
    }

    @Async
    @EventListener
    public void handle(PhotoCheckResponseEvent event) {
        log.trace("init method handle(PhotoCheckResponseDTO event) -> {}. ", event);
        PhotoCheckResponseDTO photoCheckResponseDTO = event.getDto();
        // Each response goes to a subtopic keyed by the access id, e.g. base P with id 7 gives
        // "P/7". A null id is formatted as the text "null".
        String topicName = String.format("%s/%s", photoCheckResponseTopic, photoCheckResponseDTO.getKeyAccessId());
        try {
            MqttMessage message = new MqttMessage(this.objectMapperWithRootDisabled.writeValueAsBytes(photoCheckResponseDTO));
            if(publish(topicName, message, 1)) {
                log.debug("msg sent to : topic={}", topicName);
            }
        } catch (Exception e) {
            log.error("Cannot publish photo check response : topic={}", topicName, e);
        }
    }

    /**
     * Sends through the proxy and retries by recursion, with attempt counting the calls made so
     * far. With maxAttempts 3, calls 1, 2 and 3 fail, each followed by a sleep; the counter then
     * reaches 4, which is above 3, so the last error is logged with its stack trace and false is
     * returned. A maxAttempts of 1 or less means a single call.
     */
    private boolean publish(String topic, MqttMessage message, int attempt) {
        try {
            mqttClientProxy.publish(topic, message);
            return true;
        } catch (Exception e) {
            // The interrupt flag is restored rather than swallowed. While it stays set, later
            // sleeps in the retry chain throw at once, so the remaining retries run without delay.
            try{Thread.sleep(appProperties.getBroker().getDelayOnErrorInMillis());}catch(InterruptedException e2){Thread.currentThread().interrupt();}
            if(++attempt <= appProperties.getBroker().getMaxAttempts()){
                // Intermediate failures are logged without the exception; only the final failure
                // logs the full stack trace.
                log.error("Cannot publish mqtt response : topic={}, attempt={}", topic, attempt);
                return publish(topic, message, attempt);
            }else{
                log.error("Cannot publish mqtt response : topic={}, attempt={}", topic, attempt, e);
            }
        }
        return false;
    }
}
