/*
 * Receives HTTP event notifications pushed by the barrier devices and forwards them internally.
 * Each request gets a transaction id used in every log line. The payload is parsed into a
 * HikvisionCallbackEvent, from a JSON body or from a multipart form field, and matched to a
 * channel config by the event's IP address. It is then broadcast through a dedicated event
 * multicaster. Unparseable requests and unknown devices are only logged, and the endpoint returns
 * no body in every case.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.web.rest;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEventWrapper;
import br.com.britetia.integration.barrier.hikvision.module.service.LoginService;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class NotificationResource {

    private static final Logger log = LoggerFactory.getLogger(NotificationResource.class);

    private final ObjectMapper objectMapper;

    private final ApplicationEventMulticaster applicationEventMulticaster;

    /**
     * Counter starting at 0 and shared by all request threads; incrementAndGet gives the first
     * request txId 1 and never hands the same id to two requests.
     */
    private final AtomicLong tx = new AtomicLong(0);

    public NotificationResource(ObjectMapper objectMapper, @Qualifier("applicationEventMulticasterForCallbacks") ApplicationEventMulticaster applicationEventMulticaster) {
        this.objectMapper = objectMapper;
        this.applicationEventMulticaster = applicationEventMulticaster;
    }

    /**
     * {@code POST  /api/alarms}
     */
    @PostMapping(Constants.DEFAULT_HTTP_HOST_NOTIFICATION_URL)
    public void recognition(@RequestBody(required = false) byte[] requestBody, @RequestParam(required = false) Map<String, String> allRequestParams, @RequestHeader(name = "Content-Type", required = false) String contentType) {
        final long txId = tx.incrementAndGet();

        // The raw body is decoded as UTF-8 for logging only; parsing below works on the original
        // bytes.
        log.debug("Request received : txId={}, contentType={}, params={}, body={}", txId, contentType, allRequestParams, requestBody != null ? new String(requestBody, Charsets.UTF_8) : null);

        parseRequest(txId, requestBody, allRequestParams, contentType)
            .ifPresentOrElse(
                event -> LoginService.getChannelMapByLocalIPAddress(event.getIpAddress())
                    .ifPresentOrElse(
                        config -> {
                            // The matched config is attached before broadcasting so listeners
                            // receive the channel together with the event.
                            event.setConfig(config);

                            // The wrapper is sent through the multicaster qualified for callbacks
                            // rather than the default one, so only listeners registered on that
                            // multicaster receive it.
                            applicationEventMulticaster.multicastEvent(HikvisionCallbackEventWrapper.builder()
                                .hikvisionCallbackEvent(event)
                                .build());
                        },
                        () -> log.warn("Config channel not found or not initialized yet : txId={}", txId)
                    ),
                () -> log.warn("Request not parsed : txId={}", txId)
            );
    }

    private Optional<HikvisionCallbackEvent> parseRequest(Long txId, byte[] requestBody, Map<String, String> allRequestParams, String contentType) {
        HikvisionCallbackEvent event = null;
        try {
            // startsWith also accepts types carrying parameters, e.g.
            // application/json;charset=UTF-8. A null Content-Type throws here and ends in the
            // catch below, giving an empty result.
            if (contentType.startsWith(MediaType.APPLICATION_JSON_VALUE)) {
                if (requestBody != null) {

                    event = objectMapper.readValue(requestBody, HikvisionCallbackEvent.class);
                } else {
                    log.warn("Request body was null : txId={}", txId);
                }
            } else if (contentType.startsWith(MediaType.MULTIPART_FORM_DATA_VALUE)) {
                // Multipart payloads carry the JSON in the user field; the visitor field is read
                // only when user is missing or empty.
                String json = allRequestParams.get("user");

                if (Strings.isNullOrEmpty(json)) {
                    json = allRequestParams.get("visitor");
                }

                if (!Strings.isNullOrEmpty(json)) {
                    event = objectMapper.readValue(json, HikvisionCallbackEvent.class);
                } else {
                    log.warn("Request params was null or empty : txId={}", txId);
                }
            } else {
                log.error("Request content type unknown : txId={}", txId);
            }
        } catch (Exception e) {
            log.error("Request body parsing error : txId={}", txId, e);

        }

        // Empty whenever the content type was unknown, the body or form field was missing, or
        // parsing failed.
        return Optional.ofNullable(event);
    }
}
