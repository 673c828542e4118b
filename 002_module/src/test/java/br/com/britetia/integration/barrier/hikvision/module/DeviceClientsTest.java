/*
 * Runs the remote-check, door and photo-check clients against two failing barriers: a local HTTP
 * server whose every answer is a 200 with cut-off JSON, and a port where nothing listens. Each
 * test builds its ConfigRequestDTO through channel() and then checks which HikvisionResponseStatus
 * the client returns, so the clients must return a status rather than throw.
 */
package br.com.britetia.integration.barrier.hikvision.module;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.config.RestTemplateDigestCreator;
import br.com.britetia.integration.barrier.hikvision.module.service.client.RemoteCheckServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.client.RemoteControlDoorServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.client.SubjectServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * How the device clients read a barrier that fails in ways the stand-in never does.
 */
class DeviceClientsTest {

    private final ObjectMapper mapper = Jackson2ObjectMapperBuilder.json().build();
    /**
     * JUnit makes a new instance for each test method by default, so the endpoints set in the
     * first test don't carry over into the second, which runs on ApplicationProperties' own
     * defaults.
     */
    private final ApplicationProperties properties = new ApplicationProperties();

    @Test
    void anUnreadableAnswerToARemoteCheckOrADoorCommandIsAnExtractError() throws Exception {
        // The server below answers every path with the same body, so these values need not match
        // any route on its side.
        properties.getHikvision().getEndpoint().setRemoteCheck("/ISAPI/AccessControl/remoteCheck");
        properties.getHikvision().getEndpoint().setDoorRemoteControl("/ISAPI/AccessControl/RemoteControl/door/{id}");
        // Port 0 lets the OS pick a free port, which is read back through getAddress() when the
        // channel is built.
        HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        device.createContext("/", exchange -> {
            // Fourteen bytes of JSON that stop after the first key, sent as application/json with
            // status 200, so reading the answer has to fail even though the HTTP call succeeds.
            byte[] body = "{\"statusCode\":".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        device.start();
        try {
            ConfigRequestDTO config = channel(device.getAddress().getPort());
            // get() fails the test when the result is empty; requestURL must name the call that
            // failed, RemoteCheck here and RemoteControlDoor below.
            assertThat(new RemoteCheckServiceClient(properties, mapper).remoteCheck(41, "success", config))
                    .get().extracting(HikvisionResponseStatus::getRequestURL).isEqualTo("RemoteCheck");
            assertThat(new RemoteControlDoorServiceClient(properties, mapper, new XmlMapper()).openDoor(1, config))
                    .get().extracting(HikvisionResponseStatus::getRequestURL).isEqualTo("RemoteControlDoor");
        } finally {
            // Stops the server in finally, with no delay, so the port is released even when an
            // assertion fails.
            device.stop(0);
        }
    }

    @Test
    void aPhotoCheckOnAnUnreachableBarrierIsAFailureNotABadPhoto() {
        // freePort() closes its socket before returning, so nothing listens on this port and the
        // connection is refused.
        ConfigRequestDTO config = channel(ModuleHarness.freePort());

        // The connection failure must come back as a status whose code is
        // Constants.DELETE_SUBJECT_LIBRARY_ERROR; the same mapper fills both mapper arguments.
        assertThat(new SubjectServiceClient(properties, mapper, mapper).checkPhotoQuality("2001", "/9j/4AAQSkZJRg==", config))
                .get().extracting(HikvisionResponseStatus::getStatusCode).isEqualTo(Constants.DELETE_SUBJECT_LIBRARY_ERROR);
    }

    private static ConfigRequestDTO channel(int port) {
        ConfigRequestDTO config = new ConfigRequestDTO();
        config.setControllerUrl("127.0.0.1");
        config.setControllerPort(port);
        // HTTP on the same host and port with fixed test credentials, so every client call goes to
        // the local address.
        config.setRestTemplate(new RestTemplateDigestCreator().create("http", "127.0.0.1", port, "admin", "secret"));
        return config;
    }
}
