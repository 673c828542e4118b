/*
 * Turns MQTT messages into Spring application events. Each MqttClientConnectionEvent makes the
 * bean subscribe ten topics whose names come from ApplicationProperties. Each topic gets its own
 * listener, which parses the JSON payload with the injected ObjectMapper into that topic's DTO and
 * posts the matching event through EventPublisherService. The consumer holds no state of its own
 * beyond its injected collaborators. Parsing and posting run later on the MQTT client's callback
 * path, not inside the subscribe call. The config topic also drops entries whose block template is
 * not the Hikvision barrier template.
 */
package br.com.britetia.integration.barrier.hikvision.module.mqtt;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.enumerator.BlockTemplate;
import br.com.britetia.integration.barrier.hikvision.module.event.AccessValidationResultEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.DeleteIdentifierEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.DeletePersonRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.EraseUsersEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.MqttClientConnectionEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.PhotoCheckRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SaveIdentifierEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SavePersonRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SendConfigsEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SetConfigRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.UpdatePersonRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.EventPublisherService;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.AccessValidationResultDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.DeleteIdentifierDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.DeletePersonRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.EraseUsersDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.PhotoCheckRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SaveIdentifierDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SendConfigsDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.TransactionDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.UpdatePersonRequestDTO;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * The bean is created only in a web application context, so outside one no topics are subscribed
 * by this class.
 */
@Component
@ConditionalOnWebApplication
public class BarrierMqttConsumer {

	private static final Logger log = LoggerFactory.getLogger(BarrierMqttConsumer.class);
	
	private final EventPublisherService eventPublisher;
	/**
	 * The qualifier selects the bean named "objectMapper", so every payload is parsed with that
	 * bean's Jackson settings.
	 */
	private final ObjectMapper mapper;
	private final IMqttClient client;
	private final ApplicationProperties appProps;
	
	public BarrierMqttConsumer(
			final IMqttClient client, 
			final ApplicationProperties appProps,
			final EventPublisherService eventPublisher, 
			@Qualifier("objectMapper") final ObjectMapper mapper) {
		
		this.client = client;
		this.appProps = appProps;
		this.eventPublisher = eventPublisher;
		this.mapper = mapper;
	}

	/**
	 * Runs on every connection event, so each one triggers a full round of the ten subscriptions
	 * in the same order.
	 */
	@EventListener
	public void start(MqttClientConnectionEvent event) {
		subscribes();
	}
	
	/**
	 * Topics are subscribed one after another. If any subscribe throws, the later topics are
	 * skipped, and the error is logged, not rethrown.
	 */
	private void subscribes() {
		try {
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getConfig());
			// The listener's messageArrived throws Exception, so a payload that fails to parse
			// propagates to the Paho client rather than being caught in this class.
			client.subscribe(appProps.getTopic().getConfig(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(final String topic, final MqttMessage message) throws Exception {

					log.trace("Message arrived : topic={}, message={}", topic, message);
					// The TypeReference keeps the generic element type, so Jackson builds
					// ConfigRequestDTO items instead of maps; being a Set, equal entries collapse
					// to one.
					Set<ConfigRequestDTO> dto = mapper.readValue(message.getPayload(), new TypeReference<Set<ConfigRequestDTO>>() {});
					// Only configs belonging to the Hikvision barrier block template are handled here
					Set<ConfigRequestDTO> filtered = dto.stream().filter(ch->{
						// Entries with a null block template are dropped before the id check. For
						// example, entries with templates HIKVISION_BARRIER, another template and
						// null leave a set of one, and a set with no match is still posted, empty.
						return ch.getBlockTemplate()!=null && BlockTemplate.HIKVISION_BARRIER.id().equals(ch.getBlockTemplate().getId());
					}).collect(Collectors.toSet());
					log.debug("Message arrived to config module : topic={}, dto={}, filtered={}", topic, dto, filtered);
					// The event source is the anonymous listener instance, not the consumer bean;
					// the other listeners do the same, except the delete-identifier one.
					eventPublisher.post(new SetConfigRequestEvent(this, filtered));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getPhotoCheck());
			client.subscribe(appProps.getTopic().getPhotoCheck(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					// A single plain DTO is read here, so no TypeReference is needed.
					PhotoCheckRequestDTO dto = mapper.readValue(message.getPayload(), PhotoCheckRequestDTO.class);
					eventPublisher.post(new PhotoCheckRequestEvent(this, dto));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getPersonSave());
			client.subscribe(appProps.getTopic().getPersonSave(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					// The TypeReference keeps both generic levels, so the transaction payload
					// becomes a list of SavePersonRequestDTO rather than raw maps.
					TransactionDTO<List<SavePersonRequestDTO>> dto = mapper.readValue(message.getPayload(), new TypeReference<TransactionDTO<List<SavePersonRequestDTO>>>() {});
					eventPublisher.post(new SavePersonRequestEvent(this, dto));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getPersonUpdate());
			client.subscribe(appProps.getTopic().getPersonUpdate(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					TransactionDTO<List<UpdatePersonRequestDTO>> dto = mapper.readValue(message.getPayload(), new TypeReference<TransactionDTO<List<UpdatePersonRequestDTO>>>() {});
					eventPublisher.post(new UpdatePersonRequestEvent(this, dto));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getPersonDelete());
			client.subscribe(appProps.getTopic().getPersonDelete(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					// Delete requests arrive in the same transaction envelope as save and update,
					// holding a list of DeletePersonRequestDTO.
					TransactionDTO<List<DeletePersonRequestDTO>> dto = mapper.readValue(message.getPayload(), new TypeReference<TransactionDTO<List<DeletePersonRequestDTO>>>() {});
					eventPublisher.post(new DeletePersonRequestEvent(this, dto));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getSystemCallbackResponse());
			client.subscribe(appProps.getTopic().getSystemCallbackResponse(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					// The system callback response topic is parsed as an AccessValidationResultDTO
					// and forwarded unchanged.
					AccessValidationResultDTO dto = mapper.readValue(message.getPayload(), AccessValidationResultDTO.class);
					eventPublisher.post(new AccessValidationResultEvent(this, dto));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getEraseUsers());
			client.subscribe(appProps.getTopic().getEraseUsers(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					EraseUsersDTO dto = mapper.readValue(message.getPayload(), EraseUsersDTO.class);
					// EraseUsersEvent takes the DTO's fields one by one, controller id,
					// transaction id and module source, with the source argument last rather than
					// first.
					eventPublisher.post(new EraseUsersEvent(dto.getControllerId(), dto.getTxId(), dto.getModuleSource(), this));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getSendConfigs());
			client.subscribe(appProps.getTopic().getSendConfigs(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					SendConfigsDTO dto = mapper.readValue(message.getPayload(), SendConfigsDTO.class);
					// The whole SendConfigsDTO is forwarded, and SendConfigsEvent equality ignores
					// the listener passed as source.
					eventPublisher.post(new SendConfigsEvent(this, dto));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getSaveIdentifier());
			client.subscribe(appProps.getTopic().getSaveIdentifier(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					SaveIdentifierDTO dto = mapper.readValue(message.getPayload(), SaveIdentifierDTO.class);
					eventPublisher.post(new SaveIdentifierEvent(this, dto));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getDeleteIdentifier());
			client.subscribe(appProps.getTopic().getDeleteIdentifier(), new IMqttMessageListener() {
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					DeleteIdentifierDTO dto = mapper.readValue(message.getPayload(), DeleteIdentifierDTO.class);
					// Here the event source is the received MqttMessage itself, not the listener
					// as in the other topics.
					eventPublisher.post(new DeleteIdentifierEvent(message, dto));
				}
			});

		} catch (Exception e) {
			// This catch covers only failures thrown while subscribing. Errors inside
			// messageArrived happen later on the client's callback path and never reach it.
			log.error("Failed to subscribe mqtt topics", e);
		}
	}
}
