/*
 * Sends open and close commands for a numbered door to a device over HTTP and hands back the
 * device's status reply. Both openDoor and closeDoor overloads pick a command constant and funnel
 * into remoteControlDoor. That method writes a command DTO as XML, builds the URL from the
 * per-device config plus a configured endpoint path with the door number expanded, and issues a
 * PUT through the config's RestTemplate. A failed call is retried recursively, with a wait that
 * grows on each attempt, until the attempt limit; a parsable error body from an HTTP status error
 * is returned at once instead. Calls that neither return early nor get 200 OK end in
 * BarrierIntegrationException.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.exception.BarrierIntegrationException;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.RemoteControlDoorDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class RemoteControlDoorServiceClient {

    private static final Logger log = LoggerFactory.getLogger(RemoteControlDoorServiceClient.class);

    protected final ApplicationProperties applicationProperties;
    /**
     * JSON mapper used here only to read status objects out of HTTP error bodies; the reply of a
     * successful PUT is converted by the RestTemplate's own message converters.
     */
    protected final ObjectMapper objectMapperWithRootDisabled;
    /**
     * Writes the command DTO as the XML request body.
     */
    protected final XmlMapper xmlMapperWithDeclaration;

    /**
     * Base of the linear retry backoff: the pause before a retry is retryWait * (attempt + 1), so
     * attempts 0, 1 and 2 pass 150, 300 and 450 to HikvisionHelper.sleep. It is protected and not
     * final, so subclasses can change it.
     */
    protected long retryWait = 150;

    public RemoteControlDoorServiceClient(ApplicationProperties applicationProperties,
            @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled,
            XmlMapper xmlMapperWithDeclaration) {
        this.applicationProperties = applicationProperties;
        this.objectMapperWithRootDisabled = objectMapperWithRootDisabled;
        this.xmlMapperWithDeclaration = xmlMapperWithDeclaration;
    }

    /**
     * Opens the door starting from the initial attempt count.
     */
    public Optional<HikvisionResponseStatus> openDoor(Integer doorNo, ConfigRequestDTO config) {
        return openDoor(doorNo, config, Constants.INITIAL_ATTEMPY);
    }

    /**
     * Entry point with an explicit attempt number; a caller passing a value at or above
     * Constants.MAX_ATTEMPTS gets no retries.
     */
    public Optional<HikvisionResponseStatus> openDoor(Integer doorNo, ConfigRequestDTO config, int attempt) {
        return remoteControlDoor(doorNo, Constants.OPEN_DOOR_COMMAND, config, attempt);
    }

    /**
     * Closes the door starting from the initial attempt count.
     */
    public Optional<HikvisionResponseStatus> closeDoor(Integer doorNo, String checkResult, ConfigRequestDTO config) {
        return closeDoor(doorNo, config, Constants.INITIAL_ATTEMPY);
    }

    public Optional<HikvisionResponseStatus> closeDoor(Integer doorNo, ConfigRequestDTO config, int attempt) {
        return remoteControlDoor(doorNo, Constants.CLOSE_DOOR_COMMAND, config, attempt);
    }

    /**
     * Builds, sends and interprets one door command; on a retry it calls itself with attempt
     * incremented, so the result or exception of the last attempt propagates to the original
     * caller.
     */
    protected Optional<HikvisionResponseStatus> remoteControlDoor(Integer doorNo, String cmd, ConfigRequestDTO config, int attempt) {

        String url = null;
        HikvisionResponseStatus hikvisionResponseStatus = null;

        ResponseEntity<HikvisionResponseStatus> responseEntity = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        RemoteControlDoorDTO remoteControlDoorDTO = RemoteControlDoorDTO.builder()
                .cmd(cmd)
                .build();

        try {
            // Serialisation errors are not RestClientExceptions, so they fall to the final catch
            // with url still null and end in the thrown exception.
            String body = xmlMapperWithDeclaration.writeValueAsString(remoteControlDoorDTO);
            HttpEntity<String> entity = new HttpEntity<>(body, headers);

            // build(doorNo) fills the endpoint path's URI template variable with the door number,
            // so door 3 puts 3 in place of the variable. A config URL that is not http or https
            // makes fromHttpUrl throw IllegalArgumentException, which the final catch handles.
            url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
                    .path(applicationProperties.getHikvision().getEndpoint().getDoorRemoteControl())
                    .build(doorNo).toString();

            log.trace("Request to remote control door : url={}, body={}", url, body);

            // The RestTemplate comes from the device config rather than from this bean, so its
            // timeouts and error handling are whatever that config set up.
            RestTemplate restTemplate = config.getRestTemplate();

            // Under RestTemplate's default error handler, 4xx and 5xx replies throw
            // HttpStatusCodeException here, so responseEntity is assigned only when the exchange
            // returns normally.
            responseEntity = restTemplate.exchange(url, HttpMethod.PUT, entity, HikvisionResponseStatus.class);

            // The body may be null for an empty reply, which becomes Optional.empty() at the 200
            // check below.
            hikvisionResponseStatus = responseEntity.getBody();

            log.trace("Request to remote control door : url={}, response={}", url, hikvisionResponseStatus);

        } catch (RestClientException e) {
            // A message carrying this text marks a response that arrived but could not be
            // converted; it is answered with a synthetic extract-error status and is not retried.
            if (e.getMessage().contains("Error while extracting response for type")) {
                return Optional.of(HikvisionResponseStatus.extractError("RemoteControlDoor"));
            } else if (responseEntity == null && attempt < Constants.MAX_ATTEMPTS) {
                // Because responseEntity is only set after exchange returns, it is null in this
                // catch and the retry choice rests on the attempt count. For an HTTP status error,
                // a body that parses as a status is returned as the answer without retrying; a
                // parse failure falls through to the wait and retry.
                if (e instanceof HttpStatusCodeException hcex) {
                    log.warn("retrying : url={}, response={}", url, hcex.getResponseBodyAsString());

                    try {
                        HikvisionResponseStatus resp = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsByteArray(), HikvisionResponseStatus.class);
                        return Optional.ofNullable(resp);
                    } catch (IOException e1) {
                        log.error("remote control door response deserialization error : url={}", url, e1);
                    }
                }

                // Linear backoff: with attempt 1, the value passed is 150 * 2 = 300.
                HikvisionHelper.sleep(retryWait * (attempt + 1));
                // Recursion depth is bounded by Constants.MAX_ATTEMPTS minus the starting attempt.
                return remoteControlDoor(doorNo, cmd, config, ++attempt);

            } else {
                // Reached once attempts are used up, or at once when the starting attempt was
                // already at the limit.
                log.error("remote control door failed : url={}", url, e);

                // Only 4xx error bodies are parsed, into hikvisionResponseStatus; 5xx and
                // connection errors are only logged.
                if (e instanceof HttpClientErrorException hcex) {
                    try {
                        log.warn("done retrying : url={}, response={}", url, hcex.getResponseBodyAsString());
                        hikvisionResponseStatus = objectMapperWithRootDisabled
                                .readValue(hcex.getResponseBodyAsString(), HikvisionResponseStatus.class);
                    } catch (Exception e1) {
                        log.error("done retrying error : url={}, response={}", url,
                                hcex.getResponseBodyAsString(), e1);
                    }
                }
            }
        } catch (Exception e) {
            // Catches serialisation, URL-building and other failures that are not
            // RestClientExceptions; these are not retried.
            log.error("remote control door request failed : url={}", url, e);
        }

        // Success requires a response entity with exactly 200 OK. Every path that leaves the catch
        // blocks has a null entity and reaches the throw, and a 204 reply, for example, is also
        // treated as a failure.
        if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
            return Optional.ofNullable(hikvisionResponseStatus);
        }

        // -1 marks a missing response in the log.
        log.warn("remote control door response problem : statusCode={}, url={}, dto={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1, url, remoteControlDoorDTO);

        throw new BarrierIntegrationException("Http status not ok", "RemoteControlDoorClient", Constants.REMOTE_CHECK_ERROR);
    }


}
