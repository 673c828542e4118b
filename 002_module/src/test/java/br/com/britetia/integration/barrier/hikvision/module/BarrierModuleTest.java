/*
 * Runs the whole module against a broker and a barrier. The barrier records every request, path
 * followed by body, in received, and keeps users, cards, faces and door open durations in maps.
 * The tests run by @Order and share one instance, so each depends on what the earlier ones left:
 * the web server from j2, the channels from j3, the people saved in j6. module.await waits for a
 * payload on a topic that matches the predicate and returns it.
 */
package br.com.britetia.integration.barrier.hikvision.module;

import static br.com.britetia.integration.barrier.hikvision.module.ModuleHarness.await;
import static org.assertj.core.api.Assertions.assertThat;

import barrier.BarrierStandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs of the module, one after the other, from its real start against the embedded broker
 * and the barrier stand-in: each step relies on the module state the earlier ones left.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BarrierModuleTest {

    /**
     * Base64 photos: JPEG is accepted and stored as a face; NOT_AN_IMAGE is refused with status 6
     * and never stored.
     */
    private static final String JPEG = "/9j/4AAQSkZJRg==";
    private static final String NOT_AN_IMAGE = "bm90IGFuIGltYWdl";

    private final ModuleHarness module = new ModuleHarness();
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Found free at start and never bound by the test, so channels pointed here cannot log in.
     */
    private final int offlinePort = ModuleHarness.freePort();
    private BarrierStandIn barrier;

    @BeforeAll
    void start() throws Exception {
        // barrier.port() gives the port it listens on, which channel 1 and j16 use.
        barrier = new BarrierStandIn("127.0.0.2", 0).start();
        // the broker comes up only after the module has started and failed to connect
        module.startModule("--application.erase-users.rest-call-enabled=true",
                "--application.task.login-auth-check-in-millis=2000");
        ModuleHarness.sleep(1000);
        module.startBroker();
    }

    @Test
    @Order(1)
    void j1_connectsOnceTheBrokerIsUp() {
        // Any keep-alive will do: it proves the module reached the broker that came up late.
        assertThat(module.await("keep-alive", p -> true)).isNotNull();
    }

    @Test
    @Order(2)
    void j5_keepAliveDescribesTheModule() throws Exception {
        JsonNode keepAlive = mapper.readTree(module.await("keep-alive", p -> true));
        assertThat(keepAlive.get("name").asText()).isEqualTo("hik-barrier");
        assertThat(keepAlive.get("version").asText()).isEqualTo("1.0.0");
        assertThat(keepAlive.get("buildTime").asText()).isNotEmpty();
    }

    @Test
    @Order(3)
    void j4_publishesTheBarrierStatus() {
        // No config has been received yet, so the status list is empty.
        assertThat(module.await("status", p -> true)).isEqualTo("{\"serverType\":\"HIKVISION_BARRIER\",\"status\":[]}");
    }

    @Test
    @Order(4)
    void j2_settingsRestartTheModuleAsAWebServerOnce() throws Exception {
        // From here on the module answers HTTP on modulePort; the two publishes below must not
        // restart it again.
        module.configureModule();
        // the same settings again, and an empty payload, leave the server up
        module.publish("settings", "{\"setting\":{\"moduleHost\":\"127.0.0.1\",\"modulePort\":" + module.modulePort + ",\"moduleSecured\":false}}");
        module.publish("settings", "");
        // Fifteen posts, 200 ms apart (about 3 s), must all get 200; a restart in that window
        // would make one of them fail.
        for (int i = 0; i < 15; i++) {
            assertThat(module.postAlarm("application/json", "{}")).isEqualTo(200);
            ModuleHarness.sleep(200);
        }
    }

    @Test
    @Order(5)
    void j3_logsInToEachChannelAndConfiguresTheReachableOne() throws Exception {
        // Channel 1 reaches the barrier, channel 2 points at the free port, and channel 3 has
        // template 99 instead of 13.
        module.publish("config", "[" + channel(1, 10, "127.0.0.2", barrier.port(), 13) + ","
                + channel(2, 11, "127.0.0.3", offlinePort, 13) + "," + channel(3, 12, "127.0.0.4", offlinePort, 99) + "]");
        JsonNode response = mapper.readTree(module.await("config/response", p -> true));
        // Failure, because channel 2 can't log in. There are only two entries, because channel 3's
        // template is not the barrier's. Status is 1 for the reachable channel and 2 for the
        // other.
        assertThat(response.get("success").asBoolean()).isFalse();
        assertThat(response.get("payload")).hasSize(2);
        response.get("payload").forEach(channel ->
                assertThat(channel.get("status").asInt()).isEqualTo(channel.get("channelId").asInt() == 1 ? 1 : 2));
        // Configuring may finish after the response, so this waits for it.
        await(() -> barrier.received.stream().anyMatch(r -> r.startsWith("/ISAPI/AccessControl/ChannelControllerCfg")));
        // The barrier is told to post its events to the module's host and port, on the /api/alarms
        // path.
        assertThat(barrier.received).anyMatch(r -> r.startsWith("/ISAPI/Event/notification/httpHosts/1")
                && r.contains("<ipAddress xmlns=\"\">127.0.0.1</ipAddress><portNo xmlns=\"\">" + module.modulePort + "</portNo>")
                && r.contains("/api/alarms"));
        // Remote check makes the device ask the module before opening, which j15 answers.
        assertThat(barrier.received).anyMatch(r -> r.startsWith("/ISAPI/AccessControl/AcsCfg") && r.contains("\"remoteCheckDoorEnabled\":true"));
        // Relay times of 3000 and 4000 ms reach doors 1 and 2 as 3 and 4 s.
        assertThat(barrier.doorOpenDurations).containsEntry("1", "3").containsEntry("2", "4");
        // Channel 1 is online and channel 2 offline in the same status message.
        module.await("status", p -> p.contains("\"controllerId\":10,\"controllerUrl\":\"127.0.0.2\"")
                && p.contains("\"online\":true") && p.contains("\"online\":false"));
    }

    @Test
    @Order(6)
    void j11_sendConfigsConfiguresTheControllerAgain() throws Exception {
        // Cleared so that only requests caused by send-configs count.
        barrier.received.clear();
        module.publish("send-configs", "{\"controllerId\":10}");
        await(() -> barrier.received.stream().anyMatch(r -> r.startsWith("/ISAPI/Event/notification/httpHosts/1")));
    }

    @Test
    @Order(7)
    void j6_savesPeopleAndAnswersPerChannel() throws Exception {
        // With useFastResponse, the s1 answer comes first with a status for each person. Each
        // pendency is answered later under txId pid-<pendencyId>_<txId>.
        module.publish("person/save", "{\"txId\":\"s1\",\"useFastResponse\":true,\"payload\":["
                + person("1001", "555", JPEG, 71) + "," + person("1002", null, null, 72) + "]}");
        JsonNode response = mapper.readTree(module.await("person/save/response", p -> p.contains("\"txId\":\"s1\"")));
        // 1002 has neither card nor photo, so it gets 254 and is not stored.
        assertThat(response.findValues("status")).extracting(JsonNode::asInt).containsExactly(0, 254);
        assertThat(module.await("person/save/response", p -> p.contains("\"txId\":\"pid-71_s1\""))).contains("\"status\":0");
        assertThat(barrier.users).containsKey("1001").doesNotContainKey("1002");
        assertThat(barrier.cards).containsEntry("555", "1001");
        assertThat(barrier.faces).containsKey("1001");
    }

    @Test
    @Order(7)
    void j6_errorStatusesPerChannel() throws Exception {
        // channel 2 is offline (14); a photo that is no image is refused by the device
        module.publish("person/save", "{\"txId\":\"s2\",\"payload\":[" + person("1008", null, JPEG, 76).replace("\"channelId\":1", "\"channelId\":2")
                + "," + person("1009", null, NOT_AN_IMAGE, 77) + "]}");
        JsonNode response = mapper.readTree(module.await("person/save/response", p -> p.contains("\"txId\":\"s2\"")));
        // 14 for the offline channel 2 and 6 for the refused photo, in payload order.
        assertThat(response.findValues("status")).extracting(JsonNode::asInt).containsExactly(14, 6);
        assertThat(barrier.faces).doesNotContainKey("1009");
    }

    @Test
    @Order(8)
    void j7_updatesAPerson() throws Exception {
        module.publish("person/update", "{\"txId\":\"u1\",\"payload\":[" + person("1001", "556", JPEG, 74) + "]}");
        assertThat(module.await("person/update/response", p -> p.contains("\"txId\":\"u1\""))).contains("\"status\":0");
        // The update replaces card 555 with 556 instead of adding it.
        assertThat(barrier.cards).containsEntry("556", "1001").doesNotContainKey("555");
    }

    @Test
    @Order(9)
    void j8_deletesAPerson() throws Exception {
        module.publish("person/delete", "{\"txId\":\"d1\",\"payload\":[{\"keyAccessId\":\"1001\",\"identifier\":\"556\","
                + "\"controllersInfo\":[{\"channelId\":1,\"pendencyId\":75}]}]}");
        assertThat(module.await("person/delete/response", p -> p.contains("\"txId\":\"d1\""))).contains("\"status\":0");
        // Deleting removes both the user and its card.
        assertThat(barrier.users).doesNotContainKey("1001");
        assertThat(barrier.cards).doesNotContainKey("556");
    }

    @Test
    @Order(10)
    void j9_checksPhotosOnTheMasterDevice() throws Exception {
        // Photos are checked on channel 1, the master device; each answer has its own topic ending
        // in the keyAccessId.
        module.publish("photo-check", "{\"keyAccessId\":\"2001\",\"photos\":[\"" + JPEG + "\"]}");
        module.publish("photo-check", "{\"keyAccessId\":\"2002\",\"photos\":[\"" + NOT_AN_IMAGE + "\"]}");
        assertThat(mapper.readTree(module.await("photo-check/response/2001", p -> true)).findValue("status").asInt()).isZero();
        assertThat(mapper.readTree(module.await("photo-check/response/2002", p -> true)).findValue("status").asInt()).isNotZero();
    }

    @Test
    @Order(11)
    void j12_savesAnIdentifier() throws Exception {
        module.publish("identifier/save", "{\"personId\":1002,\"identifier\":\"900\"}");
        // No response topic is awaited; the card is polled on the barrier instead.
        await(() -> "1002".equals(barrier.cards.get("900")));
    }

    @Test
    @Order(12)
    void j13_deletesAnIdentifier() throws Exception {
        module.publish("identifier/delete", "{\"identifier\":\"900\"}");
        await(() -> !barrier.cards.containsKey("900"));
    }

    @Test
    @Order(13)
    void j10_erasesTheUsersOfAController() throws Exception {
        // No channel has controller 99, so the answer is failure with status -1.
        module.publish("erase-users", "{\"controllerId\":99,\"txId\":\"e0\",\"moduleSource\":\"HIKVISION_BARRIER\"}");
        assertThat(module.await("erase-users/response/e0", p -> true)).contains("\"success\":false").contains("\"status\":-1");
        // A user the module never saved, to show that erasing clears every user.
        barrier.users.put("3001", "Someone");
        module.publish("erase-users", "{\"controllerId\":10,\"txId\":\"e1\",\"moduleSource\":\"HIKVISION_BARRIER\"}");
        assertThat(module.await("erase-users/response/e1", p -> true)).contains("\"success\":true").contains("\"status\":0");
        assertThat(barrier.users).isEmpty();
    }

    @Test
    @Order(14)
    void j14_reportsADeviceAccessEvent() {
        // An event with subEventType 75 for 1002, serial 41, is forwarded to system-callback.
        assertThat(module.postAlarm("application/json", event(75, "1002", 41))).isEqualTo(200);
        String callback = module.await("system-callback", p -> p.contains("\"serialNo\":41"));
        // Device reader 1 is reported as reader 0, cardOrFace without a card as FACIAL, and the
        // -03:00 time as offset -180 minutes.
        assertThat(callback).contains("\"personId\":\"1002\"", "\"controllerId\":10", "\"reader\":0",
                "\"blockTemplateId\":13", "\"mediaType\":\"FACIAL\"", "\"offset\":-180");
    }

    @Test
    @Order(15)
    void j15_answersTheRemoteCheckAndReportsThePassage() throws Exception {
        // accessCodeType 30 grants the pass: the device gets checkResult success for serial 41.
        module.publish("system-callback/response", result(module, 30, "1002", 41));
        await(() -> barrier.received.contains("/ISAPI/AccessControl/remoteCheck {\"RemoteCheck\":{\"serialNo\":41,\"checkResult\":\"success\"}}"));
        // Events 21 and then 22 finish the pass, which is reported on system-callback/performed
        // with accessCodeType 0.
        module.postAlarm("application/json", event(21, null, 0));
        module.postAlarm("application/json", event(22, null, 0));
        assertThat(module.await("system-callback/performed", p -> true)).contains("\"accessCodeType\":0", "\"personId\":1002");
    }

    @Test
    @Order(16)
    void j15_validationResultRules() throws Exception {
        // a serial number that is not the pending one sends nothing and frees the channel
        module.postAlarm("application/json", event(75, "1002", 42));
        module.await("system-callback", p -> p.contains("\"serialNo\":42"));
        module.publish("system-callback/response", result(module, 30, "1002", 42).replace("\"serialNo\":42", "\"serialNo\":43"));
        // a refusal is answered as failed
        module.postAlarm("application/json", event(75, "1003", 44));
        module.await("system-callback", p -> p.contains("\"serialNo\":44"));
        module.publish("system-callback/response", result(module, 1, "1003", 44));
        await(() -> barrier.received.contains("/ISAPI/AccessControl/remoteCheck {\"RemoteCheck\":{\"serialNo\":44,\"checkResult\":\"failed\"}}"));
        // Neither the mismatched 43 nor the abandoned 42 ever reaches the device.
        assertThat(barrier.received).noneMatch(r -> r.contains("\"serialNo\":43") || r.contains("\"serialNo\":42"));
        // a push button only opens the door of the reader
        module.publish("system-callback/response", "{\"accessCodeType\":28,\"personId\":1003,\"reader\":1,\"controllerId\":10}");
        await(() -> barrier.received.stream().anyMatch(r -> r.startsWith("/ISAPI/AccessControl/RemoteControl/door/2") && r.contains("<cmd xmlns=\"\">open</cmd>")));
    }

    @Test
    @Order(17)
    void j14_busyChannelRules() throws Exception {
        // multipart, as the barrier posts it with a picture
        String boundary = "b0undary";
        String multipart = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\n" + event(75, "1004", 50)
                + "\r\n--" + boundary + "--\r\n";
        // The event is read from the user part of the multipart body.
        assertThat(module.postAlarm("multipart/form-data; boundary=" + boundary, multipart)).isEqualTo(200);
        module.await("system-callback", p -> p.contains("\"serialNo\":50"));
        // while 1004 is in progress, a repeat of 1004 is dropped and another person waits
        module.postAlarm("application/json", event(75, "1004", 51));
        module.postAlarm("application/json", event(75, "1005", 52));
        // unknown address and unknown content type publish nothing
        module.postAlarm("application/json", event(75, "1006", 53).replace("127.0.0.2", "127.0.0.9"));
        // text/plain is not a type the alarm endpoint reads.
        module.postAlarm("text/plain", event(75, "1007", 54));
        // A second is long enough for 52 to have appeared, had it not been held back.
        ModuleHarness.sleep(1000);
        assertThat(module.none("system-callback", p -> p.contains("\"serialNo\":52"))).isTrue();
        // the granted passage of 1004 times out; the channel is then free for 1005
        module.publish("system-callback/response", result(module, 30, "1004", 50));
        await(() -> barrier.received.contains("/ISAPI/AccessControl/remoteCheck {\"RemoteCheck\":{\"serialNo\":50,\"checkResult\":\"success\"}}"));
        module.postAlarm("application/json", event(21, null, 0));
        // Event 137 after 21, instead of 22, ends the pass as a timeout with accessCodeType 31.
        module.postAlarm("application/json", event(137, null, 0));
        assertThat(module.await("system-callback/timeout", p -> true)).contains("\"accessCodeType\":31", "\"personId\":1004");
        module.await("system-callback", p -> p.contains("\"serialNo\":52"));
        assertThat(module.none("system-callback", p -> p.contains("\"serialNo\":51") || p.contains("\"serialNo\":53")
                || p.contains("\"serialNo\":54"))).isTrue();
    }

    @Test
    @Order(18)
    void j16_aLostBarrierGoesOfflineAndIsConfiguredWhenBack() throws Exception {
        // The port is kept so that the new barrier listens where channel 1 points.
        int port = barrier.port();
        barrier.stop();
        // Older status messages are dropped so that the awaits see only new ones.
        module.messages.clear();
        // With the barrier gone, the login check marks channel 1 offline while it stays active.
        module.await("status", p -> p.contains("\"description\":\"Entrance\",\"active\":true,\"online\":false"));
        barrier = new BarrierStandIn("127.0.0.2", port).start();
        module.await("status", p -> p.contains("\"description\":\"Entrance\",\"active\":true,\"online\":true"));
        // Coming back online configures the barrier again.
        await(() -> barrier.received.stream().anyMatch(r -> r.startsWith("/ISAPI/AccessControl/ChannelControllerCfg")));
    }

    /**
     * JSON for one channel. Channel 1 alone is named Entrance and is the master device, and every
     * channel gets relay times 3000 and 4000.
     */
    static String channel(int channelId, int controllerId, String address, int port, int blockTemplate) {
        return "{\"channelId\":" + channelId + ",\"description\":\"" + (channelId == 1 ? "Entrance" : "Channel " + channelId)
                + "\",\"controllerId\":" + controllerId + ",\"controllerUrl\":\"" + address + "\",\"controllerPort\":" + port
                + ",\"controllerLogin\":\"admin\",\"controllerPassword\":\"secret\",\"active\":true,\"masterDevice\":" + (channelId == 1)
                + ",\"blockTemplate\":{\"id\":" + blockTemplate + "},\"rele01\":{\"time\":3000},\"rele03\":{\"time\":4000}}";
    }

    /**
     * JSON for one person on channel 1; a null identifier is left out and a null photo leaves
     * photos empty.
     */
    static String person(String keyAccessId, String identifier, String photo, int pendencyId) {
        return "{\"keyAccessId\":\"" + keyAccessId + "\",\"category\":1,\"name\":\"Person " + keyAccessId + "\","
                + (identifier == null ? "" : "\"identifier\":\"" + identifier + "\",")
                + "\"photos\":[" + (photo == null ? "" : "\"" + photo + "\"") + "],"
                + "\"controllersInfo\":[{\"channelId\":1,\"pendencyId\":" + pendencyId + "}]}";
    }

    /**
     * A device event dated now at -03:00; without employeeNo it carries no employee, serial
     * number, verify mode or mask.
     */
    static String event(int minor, String employeeNo, int serialNo) {
        String now = OffsetDateTime.now(ZoneOffset.ofHours(-3)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"));
        return "{\"ipAddress\":\"127.0.0.2\",\"portNo\":80,\"channelID\":1,\"dateTime\":\"" + now + "\",\"activePostCount\":1,"
                + "\"eventType\":\"AccessControllerEvent\",\"eventState\":\"active\",\"AccessControllerEvent\":{\"majorEventType\":5,"
                + "\"subEventType\":" + minor + ",\"cardReaderNo\":1"
                + (employeeNo == null ? "" : ",\"employeeNoString\":\"" + employeeNo + "\",\"serialNo\":" + serialNo
                        + ",\"currentVerifyMode\":\"cardOrFace\",\"mask\":\"yes\"") + "}}";
    }

    /** The central system's answer to the system-callback message of that serial number. */
    static String result(ModuleHarness module, int accessCodeType, String personId, int serialNo) throws Exception {
        // The callbackEvent of the matching system-callback message is sent back as
        // currentCallbackEvent, with reader 0 and controller 10, so the answer refers to that
        // pending access.
        JsonNode callback = new ObjectMapper().readTree(module.await("system-callback", p -> p.contains("\"serialNo\":" + serialNo)));
        return "{\"accessCodeType\":" + accessCodeType + ",\"personId\":" + personId + ",\"reader\":0,\"controllerId\":10,"
                + "\"currentCallbackEvent\":" + callback.get("callbackEvent") + "}";
    }
}
