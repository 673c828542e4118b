/*
 * Gives each test its own MQTT broker and module, on ports picked when the harness is constructed,
 * and keeps every message published under TOPIC as a {topic, payload} pair. publish and
 * configureModule need startBroker to run first, because it creates the client. configureModule
 * sends the settings that make the module serve HTTP on modulePort, which postAlarm needs. The
 * await methods poll the kept messages, or any condition, every 200 ms for up to 60 s and throw
 * AssertionError when time runs out.
 */
package br.com.britetia.integration.barrier.hikvision.module;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Starts the module as its main method does, the MQTT broker (Debian's mosquitto, on a free port)
 * and a client that plays the central system: it publishes the commands and keeps every message the module publishes.
 */
class ModuleHarness {

    static final String TOPIC = "keyaccess/hikvision/barrier/";

    final int brokerPort = freePort();
    final int modulePort = freePort();
    /**
     * The MQTT callback thread writes to this list while the test thread polls it, hence a
     * copy-on-write list.
     */
    final List<String[]> messages = new CopyOnWriteArrayList<>();
    private Process broker;
    private MqttClient client;

    static int freePort() {
        // Binds port 0 so the OS assigns a free port, reads that port, and releases it when
        // try-with-resources closes the socket.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void startModule(String... args) {
        // The four fixed options go first and the caller's arguments after them. The connection
        // check runs every 500 ms and status and keep-alive go out every 1000 ms, well inside the
        // 60 s await.
        String[] all = new String[args.length + 4];
        all[0] = "--application.broker.port=" + brokerPort;
        all[1] = "--application.task.mqtt-connection-check-in-millis=500";
        all[2] = "--application.task.module-status-publish-in-millis=1000";
        all[3] = "--application.task.module-keep-alive-publish-in-millis=1000";
        System.arraycopy(args, 0, all, 4, args.length);
        HikvisionModuleApp.main(all);
    }

    void startBroker() throws Exception {
        // inheritIO sends mosquitto's output to the test console; the shutdown hook kills the
        // process when the JVM exits, since nothing else in the harness stops it.
        broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(brokerPort)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
        // Gives mosquitto half a second to start listening before the client connects.
        sleep(500);
        client = new MqttClient("tcp://127.0.0.1:" + brokerPort, "central-system", new MemoryPersistence());
        client.connect();
        // The # wildcard matches every level under TOPIC, so nested topics such as
        // erase-users/response/m2 are kept too.
        client.subscribe(TOPIC + "#", (topic, message) ->
                messages.add(new String[] {topic, new String(message.getPayload(), StandardCharsets.UTF_8)}));
    }

    /** Publishes to TOPIC + topic; settings are retained, as the central system sends them. */
    void publish(String topic, String payload) throws Exception {
        MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        // Other topics go out unretained, so the broker won't replay a command to a client that
        // subscribes later; an empty settings payload is also sent unretained.
        message.setRetained(topic.equals("settings") && !payload.isEmpty());
        client.publish(TOPIC + topic, message);
    }

    /**
     * Sends the module its settings and waits until it answers HTTP on the module port and its
     * restarted context is connected again.
     */
    void configureModule() throws Exception {
        publish("settings", "{\"moduleHost\":\"127.0.0.1\",\"modulePort\":" + modulePort + ",\"moduleSecured\":false}");
        // postAlarm gives -1 while nothing listens on modulePort, so this loops until the module
        // answers an empty JSON object with 200.
        await(() -> postAlarm("application/json", "{}") == 200);
        // Clearing first means the keep-alive awaited next was published after the HTTP check
        // passed.
        messages.clear();
        await("keep-alive", p -> true);
    }

    /** The newest message on TOPIC + topic that matches, published from now on or already kept. */
    String await(String topic, Predicate<String> matches) {
        // This is a one-element array because the lambda cannot assign a local. The scan runs in
        // arrival order, and the first matching message found is the one returned.
        String[] found = new String[1];
        await(() -> {
            for (String[] message : messages) {
                if (message[0].equals(TOPIC + topic) && matches.test(message[1])) {
                    found[0] = message[1];
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    boolean none(String topic, Predicate<String> matches) {
        // Checks only what is already kept and returns at once, without waiting; the result is
        // true when nothing matches, including when no message has arrived.
        return messages.stream().noneMatch(m -> m[0].equals(TOPIC + topic) && matches.test(m[1]));
    }

    static void await(BooleanSupplier condition) {
        // The condition is tested before the deadline is checked, so one that already holds
        // returns at once; otherwise it is retried every 200 ms until 60000 ms have passed.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 60 s");
            }
            sleep(200);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** POSTs to the module's /api/alarms as the barrier does; -1 when nothing answers. */
    int postAlarm(String contentType, String body) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + modulePort + "/api/alarms"))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", contentType)
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            // Makes a new HttpClient per call with a 10 s request timeout and discards the body;
            // any failure, such as a refused connection or a timeout, becomes -1.
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
