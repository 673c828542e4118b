/*
 * Wraps one Paho MqttClient in a Spring configuration bean that itself implements IMqttClient, so
 * other beans can use it as their MQTT client while the real client is built, connected and
 * rebuilt here. When the application is ready, start builds the client from host and port and
 * makes one connection attempt. Whether or not that attempt works, it then sets the started flag,
 * after which the scheduled retryConnection creates the client if it is missing and reconnects
 * whenever it is not connected. Every successful connect and every completed delivery is posted
 * through EventPublisherService. The IMqttClient methods forward to the current client and mostly
 * do nothing, or return null, while it is absent.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import br.com.britetia.integration.barrier.hikvision.module.event.MqttClientConnectionEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.MqttDeliveryCompleteEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.EventPublisherService;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
public class MqttClientProxyConfiguration implements IMqttClient {

	private static final Logger log = LoggerFactory.getLogger(MqttClientProxyConfiguration.class);

	/**
	 * Broker address last built by configureBrokerURL and read by connectOptions inside
	 * tryConnect, so a URL must have been configured before the first connect attempt.
	 */
	private String broker;

	@Autowired
	private EventPublisherService eventPublisherService;

	/**
	 * Stays null until createInstance succeeds; retryConnection uses that null to decide whether a
	 * new client has to be built.
	 */
	private MqttClient client;
	/**
	 * Replaced on every tryConnect by connectOptions, so only the options of the latest attempt
	 * are kept.
	 */
	private MqttConnectOptions connectOptions;
	/**
	 * In-memory message store shared by every client instance this bean creates; in-flight state
	 * is not written to disk and is lost when the process stops.
	 */
	private final MemoryPersistence persistence = new MemoryPersistence();
	/**
	 * Gate for the scheduled retry: it stays false until start has finished its first attempt, so
	 * retryConnection does nothing before the application is ready.
	 */
	private final AtomicBoolean started = new AtomicBoolean(false);

	@Value("${application.broker.host}")
	private String host;

	@Value("${application.broker.port}")
	private Integer port;

	/**
	 * Defaults to true and is passed to setCleanSession on each connect.
	 */
	@Value("${application.broker.config.clear-session:true}")
	private boolean clearSession;

	@Value("${application.broker.config.automatic-reconnect:false}")
	private boolean automaticReconnect;

	/**
	 * Milliseconds a blocking client action may take; 30000 by default, that is 30 seconds.
	 */
	@Value("${application.broker.config.time-to-wait-in-millis:30000}")
	private long timeToWait;

	/**
	 * Maximum number of unacknowledged messages allowed in flight at once, 200000 unless
	 * configured.
	 */
	@Value("${application.broker.config.max-in-flight:200000}")
	private int maxInFlight;

	@EventListener
	public void start(ApplicationReadyEvent event) {

		// A failure here is only logged; the bean stays in place and the scheduled task keeps
		// trying.
		try {
			createInstance(configureBrokerURL());
			tryConnect();
		} catch (Exception e) {
			log.error("MQTT client cannot connected : {}", e.getMessage());
		}

		// First mqtt configuring
		started.set(true);
	}

	private String configureBrokerURL() {
		return configureBrokerURL(host, port);
	}

	private String configureBrokerURL(String host, Integer port) {
		return broker = host + ":" + port;
	}

	private void createInstance(String brokerURL) throws MqttException {
		try {
			// A freshly generated client id on each creation means every rebuilt client appears to
			// the broker as a new client.
			client = new MqttClient(brokerURL, MqttClient.generateClientId(), persistence);

			log.warn("MQTT client configured");
		} catch (Exception e) {
			log.error("Cannot configured MQTT client : {}", e.getMessage(), e);

			// Rethrown after logging so that callers see the failure; client keeps its previous
			// value, which is null on both calling paths.
			throw e;
		}

	}

	private void tryConnect() throws MqttException {
		try {
			// The callback is installed again on every attempt and before connect, so loss and
			// delivery notifications are wired from the first moment of the connection.
			client.setCallback(new MqttCallback() {

				@Override
				public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
					// Messages on topics subscribed without their own listener arrive here and are
					// only logged.
					log.debug("Uma nova mensagem foi entregue no tópico {}", topic);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					log.debug("Mensagem entregue com sucesso nos seguintes tópicos: [{}]",
							Arrays.stream(token.getTopics()).collect(Collectors.joining(", ")));

					// Each confirmed publish becomes a MqttDeliveryCompleteEvent carrying the Paho
					// delivery token.
					eventPublisherService.post(new MqttDeliveryCompleteEvent(this).token(token));
				}

				@Override
				public void connectionLost(Throwable cause) {
					log.warn("MQTT lost connection client : {}", cause.getMessage(), cause);

					// Disconnecting after a loss leaves isConnected false, so the next scheduled
					// run calls tryConnect again; any error is dropped so it does not escape into
					// the client's callback thread.
					try {
						disconnect();
					} catch (Exception e) {
						// Avoid propagate to upper layer
					}
				}

			});

			// Set before connect so that the connect call itself is bounded by timeToWait.
			client.setTimeToWait(timeToWait);

			client.connect(connectOptions(broker));

			log.warn("MQTT client connected");

			// Posted after every successful connection, including reconnects made by
			// retryConnection.
			eventPublisherService.post(new MqttClientConnectionEvent(this));
		} catch (Exception e) {
			log.debug("MQTT client cannot connected : {}", e.getMessage());

			// Tears down a half-open attempt before rethrowing; the client object is kept, so the
			// next retry reuses it instead of building a new one.
			disconnect();

			throw e;
		}

	}

	/**
	 * Builds fresh options from the properties and keeps them in the connectOptions field; the
	 * given broker string is the only server URI.
	 */
	private MqttConnectOptions connectOptions(String broker) {
		connectOptions = new MqttConnectOptions();
		connectOptions.setServerURIs(new String[] { broker });
		connectOptions.setCleanSession(clearSession);
		connectOptions.setAutomaticReconnect(automaticReconnect);
		connectOptions.setMaxInflight(maxInFlight);

		return connectOptions;
	}

	/**
	 * Uses 3000 ms by default both as the initial delay and as the gap after each run ends, so
	 * runs of this task never overlap.
	 */
	@Scheduled(initialDelayString = "${application.task.mqtt-connection-check-in-millis:3000}", fixedDelayString = "${application.task.mqtt-connection-check-in-millis:3000}")
	public void retryConnection() {
		// Skips everything until start has finished, so this task never builds a client at the
		// same time as start.
		if (started.get()) {
			if (client == null) {
				try {
					createInstance(configureBrokerURL());
				} catch (Exception e) {
					// Swallow error
				}
			}

			// Also reached right after createInstance above succeeds, so a newly built client is
			// connected in the same run.
			if (client != null && !client.isConnected()) {
				try {
					tryConnect();
				} catch (Exception e) {
					// Swallow error
				}
			}

		}
	}

	/**
	 * Without a client, this and the other void forwarding methods return silently, so a call made
	 * before the broker is reachable has no effect and raises no error.
	 */
	@Override
	public void connect() throws MqttSecurityException, MqttException {
		if (client != null) {
			client.connect();
		}
	}

	@Override
	public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
		if (client != null) {
			client.connect(options);
		}
	}

	/**
	 * Returns null when no client exists, as the other token-returning methods below do.
	 */
	@Override
	public IMqttToken connectWithResult(MqttConnectOptions options) throws MqttSecurityException, MqttException {
		if (client != null) {
			return client.connectWithResult(options);
		}
		return null;
	}

	@Override
	public void disconnect() throws MqttException {
		if (client != null) {
			client.disconnect();
		}
	}

	@Override
	public void disconnect(long quiesceTimeout) throws MqttException {
		if (client != null) {
			client.disconnect(quiesceTimeout);
		}
	}

	@Override
	public void disconnectForcibly() throws MqttException {
		if (client != null) {
			client.disconnectForcibly();
		}
	}

	@Override
	public void disconnectForcibly(long disconnectTimeout) throws MqttException {
		if (client != null) {
			client.disconnectForcibly(disconnectTimeout);
		}
	}

	@Override
	public void disconnectForcibly(long quiesceTimeout, long disconnectTimeout) throws MqttException {
		if (client != null) {
			client.disconnectForcibly(quiesceTimeout, disconnectTimeout);
		}
	}

	@Override
	public void subscribe(String topicFilter) throws MqttException, MqttSecurityException {
		if (client != null) {
			client.subscribe(topicFilter);
		}
	}

	@Override
	public void subscribe(String[] topicFilters) throws MqttException {
		if (client != null) {
			client.subscribe(topicFilters);
		}
	}

	@Override
	public void subscribe(String topicFilter, int qos) throws MqttException {
		if (client != null) {
			client.subscribe(topicFilter, qos);
		}
	}

	@Override
	public void subscribe(String[] topicFilters, int[] qos) throws MqttException {
		if (client != null) {
			client.subscribe(topicFilters, qos);
		}
	}

	@Override
	public void subscribe(String topicFilter, IMqttMessageListener messageListener)
			throws MqttException, MqttSecurityException {
		if (client != null) {
			client.subscribe(topicFilter, messageListener);
		}
	}

	@Override
	public void subscribe(String[] topicFilters, IMqttMessageListener[] messageListeners) throws MqttException {
		if (client != null) {
			client.subscribe(topicFilters, messageListeners);
		}
	}

	@Override
	public void subscribe(String topicFilter, int qos, IMqttMessageListener messageListener) throws MqttException {
		if (client != null) {
			client.subscribe(topicFilter, qos, messageListener);
		}
	}

	@Override
	public void subscribe(String[] topicFilters, int[] qos, IMqttMessageListener[] messageListeners)
			throws MqttException {
		if (client != null) {
			client.subscribe(topicFilters, qos, messageListeners);
		}
	}

	@Override
	public IMqttToken subscribeWithResponse(String topicFilter) throws MqttException {
		if (client != null) {
			return client.subscribeWithResponse(topicFilter);
		}
		return null;
	}

	@Override
	public IMqttToken subscribeWithResponse(String topicFilter, IMqttMessageListener messageListener)
			throws MqttException {
		if (client != null) {
			return client.subscribeWithResponse(topicFilter, messageListener);
		}
		return null;
	}

	@Override
	public IMqttToken subscribeWithResponse(String topicFilter, int qos) throws MqttException {
		if (client != null) {
			return client.subscribeWithResponse(topicFilter, qos);
		}
		return null;
	}

	@Override
	public IMqttToken subscribeWithResponse(String topicFilter, int qos, IMqttMessageListener messageListener)
			throws MqttException {
		if (client != null) {
			return client.subscribeWithResponse(topicFilter, qos, messageListener);
		}
		return null;
	}

	@Override
	public IMqttToken subscribeWithResponse(String[] topicFilters) throws MqttException {
		if (client != null) {
			return client.subscribeWithResponse(topicFilters);
		}
		return null;
	}

	@Override
	public IMqttToken subscribeWithResponse(String[] topicFilters, IMqttMessageListener[] messageListeners)
			throws MqttException {
		if (client != null) {
			return client.subscribeWithResponse(topicFilters, messageListeners);
		}
		return null;
	}

	@Override
	public IMqttToken subscribeWithResponse(String[] topicFilters, int[] qos) throws MqttException {
		if (client != null) {
			return client.subscribeWithResponse(topicFilters, qos);
		}
		return null;
	}

	@Override
	public IMqttToken subscribeWithResponse(String[] topicFilters, int[] qos, IMqttMessageListener[] messageListeners)
			throws MqttException {
		if (client != null) {
			return client.subscribeWithResponse(topicFilters, qos, messageListeners);
		}
		return null;
	}

	@Override
	public void unsubscribe(String topicFilter) throws MqttException {
		// Any failure is logged and swallowed, so despite the throws clause callers never get an
		// exception from this method.
		try {
			client.unsubscribe(topicFilter);
		} catch (Exception e) {
			log.error("could not unsubscribe {}, because of {}", topicFilter, e.getMessage());
		}
	}

	@Override
	public void unsubscribe(String[] topicFilters) throws MqttException {
		try {
			client.unsubscribe(topicFilters);
		} catch (Exception e) {
			log.error("could not unsubscribe {}, because of {}", topicFilters, e.getMessage());
		}
	}

	@Override
	public void publish(String topic, byte[] payload, int qos, boolean retained)
			throws MqttException, MqttPersistenceException {
		if (client != null) {
			client.publish(topic, payload, qos, retained);
		}
	}

	@Override
	public void publish(String topic, MqttMessage message) throws MqttException, MqttPersistenceException {
		if (client != null) {
			client.publish(topic, message);
		}
	}

	@Override
	public void setCallback(MqttCallback callback) {
		if (client != null) {
			client.setCallback(callback);
		}
	}

	@Override
	public MqttTopic getTopic(String topic) {
		if (client != null) {
			return client.getTopic(topic);
		}
		return null;
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	@Override
	public String getClientId() {
		if (client != null) {
			return client.getClientId();
		}
		return null;
	}

	@Override
	public String getServerURI() {
		if (client != null) {
			return client.getServerURI();
		}
		return null;
	}

	@Override
	public IMqttDeliveryToken[] getPendingDeliveryTokens() {
		if (client != null) {
			return client.getPendingDeliveryTokens();
		}
		return null;
	}

	@Override
	public void setManualAcks(boolean manualAcks) {
		if (client != null) {
			client.setManualAcks(manualAcks);
		}
	}

	@Override
	public void messageArrivedComplete(int messageId, int qos) throws MqttException {
		if (client != null) {
			client.messageArrivedComplete(messageId, qos);
		}

	}

	@Override
	public void close() throws MqttException {
		if (client != null) {
			client.disconnectForcibly();
			client.close(true);
		}

	}

	@Override
	public void reconnect() throws MqttException {
		if (client != null) {
			client.reconnect();
		}
	}

}
