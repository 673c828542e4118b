// STAND-IN for a Hikvision barrier (turnstile) controller: a device, so not rebuilt, only imitated.
// It answers the ISAPI paths that application.hikvision.endpoint names, in the format the module's
// clients send and read, keeps users, cards and faces in memory, records the settings it is given
// and prints one line per request. JDK only.
// Run: java stubs/barrier/BarrierStandIn.java [address] [port]   (default 127.0.0.2 8081)
package barrier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BarrierStandIn {

    /** employeeNo -> name */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** cardNo -> employeeNo */
    public final Map<String, String> cards = new ConcurrentHashMap<>();
    /** FPID (employeeNo) -> JPEG bytes */
    public final Map<String, byte[]> faces = new ConcurrentHashMap<>();
    /** door number -> open duration in seconds */
    public final Map<String, String> doorOpenDurations = new ConcurrentHashMap<>();
    /** every setting, remote-check answer and door command received, as "PATH BODY" */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final String address;
    private final HttpServer server;
    private String acsCfg = "{\"remoteCheckDoorEnabled\":false,\"needDeviceCheck\":false,\"uploadCapPic\":true,\"uploadVerificationPic\":true,\"voicePrompt\":true}";

    public BarrierStandIn(String address, int port) throws IOException {
        this.address = address;
        this.server = HttpServer.create(new InetSocketAddress(address, port), 0);
        this.server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "127.0.0.2";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        new BarrierStandIn(address, port).start();
        System.out.println("Barrier stand-in listening on " + address + ":" + port);
    }

    public BarrierStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * No credentials are checked here, so any user and password are accepted, unlike a Hikvision
     * device, which answers ISAPI requests with 401 until authentication succeeds.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        System.out.println(method + " " + exchange.getRequestURI() + (body.isEmpty() || body.length() > 1500 ? "" : " " + body.replaceAll("\\s+", " ")));
        try {
            route(exchange, method, path, body, raw);
        } catch (RuntimeException e) {
            reply(exchange, 500, "application/json", status(4, "Invalid Operation", e.toString()));
        }
    }

    private void route(HttpExchange ex, String method, String path, String body, byte[] raw) throws IOException {
        Matcher door;
        switch (method + " " + path) {
            case "GET /ISAPI/System/deviceInfo" -> xml(ex, "<DeviceInfo><deviceName>Barrier stand-in</deviceName><model>stand-in</model></DeviceInfo>");
            case "GET /ISAPI/System/Network/interfaces/1/capabilities", "GET /ISAPI/AccessControl/ChannelControllerCfg/capabilities",
                 "GET /ISAPI/AccessControl/Door/param/1/capabilities" -> xml(ex, "<Capabilities/>");
            case "GET /ISAPI/System/Network/interfaces/1" -> xml(ex, "<NetworkInterfaceList><NetworkInterface><id>1</id><IPAddress>"
                    + "<ipVersion>v4</ipVersion><addressingType>static</addressingType><ipAddress>" + address
                    + "</ipAddress></IPAddress></NetworkInterface></NetworkInterfaceList>");
            case "GET /ISAPI/AccessControl/capabilities" -> xml(ex, "<AccessControl><isSupportRemoteCheck>true</isSupportRemoteCheck></AccessControl>");
            case "GET /ISAPI/AccessControl/AcsCfg/capabilities", "GET /ISAPI/AccessControl/maskDetection/capabilities",
                 "GET /ISAPI/AccessControl/CardReaderCfg/capabilities" -> json(ex, "{}");
            case "GET /ISAPI/AccessControl/AcsCfg" -> json(ex, "{\"AcsCfg\":" + acsCfg + "}");
            case "PUT /ISAPI/AccessControl/AcsCfg" -> {
                acsCfg = body.substring(body.indexOf(':') + 1, body.lastIndexOf('}'));
                record(ex, path, body);
            }
            case "GET /ISAPI/AccessControl/maskDetection" -> json(ex, "{\"enable\":false,\"noMaskStrategy\":\"tipsAndOpenDoor\"}");
            case "GET /ISAPI/AccessControl/CardReaderCfg/1", "GET /ISAPI/AccessControl/CardReaderCfg/4" ->
                    json(ex, "{\"CardReaderCfg\":{\"enable\":true,\"faceRecogizeTimeOut\":3,\"faceRecogizeInterval\":3,\"cardReaderFunction\":[\"card\",\"face\"]}}");
            case "GET /ISAPI/AccessControl/ChannelControllerCfg" -> xml(ex, "<ChannelControllerCfg><gatePassingMode>wing</gatePassingMode>"
                    + "<openAndCloseSpeed>5</openAndCloseSpeed><memoryModeEnabled>enable</memoryModeEnabled></ChannelControllerCfg>");
            case "PUT /ISAPI/AccessControl/ChannelControllerCfg", "PUT /ISAPI/Event/notification/httpHosts/1",
                 "PUT /ISAPI/AccessControl/remoteCheck" -> record(ex, path, body);
            case "POST /ISAPI/AccessControl/UserInfo/Search" -> searchUsers(ex, body);
            case "POST /ISAPI/AccessControl/UserInfo/Record" -> {
                String employeeNo = first(body, "employeeNo");
                if (users.containsKey(employeeNo)) {
                    reply(ex, 400, "application/json", status(6, "Invalid Content", "employeeNoAlreadyExist"));
                } else {
                    users.put(employeeNo, String.valueOf(first(body, "name")));
                    json(ex, status(1, "OK", "ok"));
                }
            }
            case "PUT /ISAPI/AccessControl/UserInfo/Modify" -> {
                users.put(first(body, "employeeNo"), String.valueOf(first(body, "name")));
                json(ex, status(1, "OK", "ok"));
            }
            case "PUT /ISAPI/AccessControl/UserInfo/Delete" -> {
                List<String> employeeNos = all(body, "employeeNo");
                List<String> removed = employeeNos.isEmpty() ? new ArrayList<>(users.keySet()) : employeeNos;
                removed.forEach(employeeNo -> {
                    users.remove(employeeNo);
                    faces.remove(employeeNo);
                    cards.values().removeIf(employeeNo::equals);
                });
                json(ex, status(1, "OK", "ok"));
            }
            case "POST /ISAPI/Intelligent/FDLib/FaceDataRecord" -> saveFace(ex, body, raw);
            case "PUT /ISAPI/Intelligent/FDLib/FDSearch/Delete" -> {
                all(body, "value").forEach(faces::remove);
                json(ex, status(1, "OK", "ok"));
            }
            case "PUT /ISAPI/AccessControl/CardInfo/SetUp" -> {
                cards.put(first(body, "cardNo"), first(body, "employeeNo"));
                json(ex, status(1, "OK", "ok"));
            }
            case "PUT /ISAPI/AccessControl/CardInfo/Delete" -> {
                all(body, "cardNo").forEach(cards::remove);
                json(ex, status(1, "OK", "ok"));
            }
            case "POST /ISAPI/AccessControl/CardInfo/Search" -> searchCards(ex, body);
            default -> {
                if ((door = Pattern.compile("/ISAPI/AccessControl/Door/param/(\\d)").matcher(path)).matches() && method.equals("GET")) {
                    xml(ex, "<DoorParam><doorName>Door " + door.group(1) + "</doorName><openDuration>"
                            + doorOpenDurations.getOrDefault(door.group(1), "5")
                            + "</openDuration><openButtonType>alwaysOpen</openButtonType><leaderCardOpenDuration>10</leaderCardOpenDuration></DoorParam>");
                } else if (door.matches() && method.equals("PUT")) {
                    doorOpenDurations.put(door.group(1), tag(body, "openDuration"));
                    record(ex, path, body);
                } else if (path.matches("/ISAPI/AccessControl/RemoteControl/door/\\d") && method.equals("PUT")) {
                    record(ex, path, body);
                } else {
                    reply(ex, 404, "application/json", status(4, "Invalid Operation", "notSupport"));
                }
            }
        }
    }

    private void searchUsers(HttpExchange ex, String body) throws IOException {
        List<String> wanted = all(body, "employeeNo");
        List<String> found = users.keySet().stream().filter(e -> wanted.isEmpty() || wanted.contains(e)).sorted().collect(Collectors.toList());
        String list = found.stream().map(e -> "{\"employeeNo\":\"" + e + "\",\"name\":\"" + users.get(e) + "\",\"userType\":\"normal\"}")
                .collect(Collectors.joining(","));
        json(ex, "{\"UserInfoSearch\":{\"searchID\":\"1\",\"responseStatusStrg\":\"" + (found.isEmpty() ? "NO MATCH" : "OK")
                + "\",\"numOfMatches\":" + found.size() + ",\"totalMatches\":" + found.size()
                + (found.isEmpty() ? "" : ",\"UserInfo\":[" + list + "]") + "}}");
    }

    private void searchCards(HttpExchange ex, String body) throws IOException {
        List<String> cardNos = all(body, "cardNo");
        List<String> employeeNos = all(body, "employeeNo");
        List<String> found = cards.entrySet().stream()
                .filter(c -> cardNos.contains(c.getKey()) || employeeNos.contains(c.getValue()))
                .map(c -> "{\"employeeNo\":\"" + c.getValue() + "\",\"cardNo\":\"" + c.getKey() + "\",\"cardType\":\"normalCard\"}")
                .collect(Collectors.toList());
        json(ex, "{\"CardInfoSearch\":{\"searchID\":\"0\",\"responseStatusStrg\":\"" + (found.isEmpty() ? "NO MATCH" : "OK")
                + "\",\"numOfMatches\":" + found.size() + ",\"totalMatches\":" + found.size()
                + (found.isEmpty() ? "" : ",\"CardInfo\":[" + String.join(",", found) + "]") + "}}");
    }

    /**
     * The multipart body holds the FaceDataRecord JSON (its FPID names the person) and the
     * FaceImage part, which must be a JPEG (it starts with FF D8).
     */
    private void saveFace(HttpExchange ex, String body, byte[] raw) throws IOException {
        String fpid = first(body, "FPID");
        int imagePart = body.indexOf("name=\"FaceImage\"");
        int start = imagePart < 0 ? -1 : body.indexOf("\r\n\r\n", imagePart) + 4;
        int end = imagePart < 0 ? -1 : body.indexOf("\r\n--", start);
        if (fpid == null || start < 4 || end < start) {
            reply(ex, 400, "application/json", status(6, "Invalid Content", "badParameters"));
        } else if (end - start < 2 || (raw[start] & 0xFF) != 0xFF || (raw[start + 1] & 0xFF) != 0xD8) {
            reply(ex, 400, "application/json", status(6, "Invalid Content", "notSupportedPicture"));
        } else {
            faces.put(fpid, java.util.Arrays.copyOfRange(raw, start, end));
            json(ex, status(1, "OK", "ok"));
        }
    }

    private void record(HttpExchange ex, String path, String body) throws IOException {
        received.add(path + " " + body.replaceAll("\\s+", " "));
        json(ex, status(1, "OK", "ok"));
    }

    private static String status(int code, String statusString, String subStatusCode) {
        return "{\"statusCode\":" + code + ",\"statusString\":\"" + statusString + "\",\"subStatusCode\":\"" + subStatusCode + "\"}";
    }

    private static String first(String body, String key) {
        List<String> values = all(body, key);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Every string or number value of a JSON key in the body. */
    private static List<String> all(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}\\]]*)\"?").matcher(body);
        List<String> values = new ArrayList<>();
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    private static String tag(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/json", body);
    }

    private static void reply(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
