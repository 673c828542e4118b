/*
 * Answers a device's remote check by PUTting a remoteCheck wrapper, holding a serial number and a
 * check result, to the remoteCheck endpoint with format=json. The three-argument method calls
 * itself with attempt raised by one after a linear sleep while no response has arrived and
 * attempts remain. It returns the 200 response body or a status parsed from an HTTP error body,
 * and otherwise throws BarrierIntegrationException.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.exception.BarrierIntegrationException;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.RemoteCheckDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.RemoteCheckWrapperDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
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
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@Service
public class RemoteCheckServiceClient {

    protected final ApplicationProperties applicationProperties;
    protected final ObjectMapper objectMapperWithRootDisabled;
    /**
     * Not final, unlike the other fields, so code that can reach this protected field may change
     * the wait; the sleep before the next attempt is retryWait * (attempt + 1).
     */
    protected long retryWait = 150;
    public RemoteCheckServiceClient(ApplicationProperties applicationProperties,
                                    @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled) {
        this.applicationProperties = applicationProperties;
        this.objectMapperWithRootDisabled = objectMapperWithRootDisabled;
    }

    public Optional<HikvisionResponseStatus> remoteCheck(Integer serialNo, String checkResult, ConfigRequestDTO config) {
        return remoteCheck(serialNo, checkResult, config, Constants.INITIAL_ATTEMPY);
    }

    /**
     * Any failure of the request is caught as RestClientException, so HTTP errors of every status,
     * connection errors and body-conversion errors all go through the retry logic below.
     */
    public Optional<HikvisionResponseStatus> remoteCheck(Integer serialNo, String checkResult, ConfigRequestDTO config, int attempt) {

        String url = null;
        String body;
        HikvisionResponseStatus hikvisionResponseStatus = null;
        ResponseEntity<HikvisionResponseStatus> responseEntity = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Built outside the try so the final warning can log it whatever failed.
        RemoteCheckWrapperDTO remoteCheckWrapperDTO = RemoteCheckWrapperDTO.builder().remoteCheck(RemoteCheckDTO.builder().serialNo(serialNo).checkResult(checkResult).build()).build();
        try {

            body = objectMapperWithRootDisabled.writeValueAsString(remoteCheckWrapperDTO);

            HttpEntity<String> entity = new HttpEntity<>(body, headers);

            url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
                    .path(applicationProperties.getHikvision().getEndpoint().getRemoteCheck())
                    .queryParam("format", "json")
                    .build().toString();

            log.trace("Request to remote check : url={}, body={}", url, body);

            var restTemplate = config.getRestTemplate();

            responseEntity = restTemplate.exchange(url,
                    HttpMethod.PUT,
                    entity,
                    HikvisionResponseStatus.class);

            hikvisionResponseStatus = responseEntity.getBody();

            log.trace("Request to remote check : url={}, response={}", url, hikvisionResponseStatus);

        } catch (RestClientException e) {

            // A message containing this text returns the 'RemoteCheck' extraction-error status
            // immediately.
            if (e.getMessage().contains("Error while extracting response for type")) {
                return Optional.of(HikvisionResponseStatus.extractError("RemoteCheck"));
            } else {
                if ((responseEntity == null) && (attempt < Constants.MAX_ATTEMPTS)) {

                    // For any HTTP error status, 4xx or 5xx, a parseable error body is returned at
                    // once with no retry. Only an unreadable body or a failure with no status,
                    // such as a connection error, goes on to sleep and retry.
                    if (e instanceof HttpStatusCodeException hcex){
                        log.warn("retrying : url={}, response={}", url, hcex.getResponseBodyAsString());

                        try {
                            var resp = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsByteArray(), HikvisionResponseStatus.class);
                            return Optional.ofNullable(resp);
                        } catch (IOException e2) {
                            log.error("remote check response deserialization error : url={}", url, e2);
                        }
                    }

                    // Starting from attempt 0 the waits are 150, 300, 450 and so on until attempt
                    // reaches Constants.MAX_ATTEMPTS.
                    HikvisionHelper.sleep(retryWait * (attempt + 1));
                    attempt++;
                    return remoteCheck(serialNo, checkResult, config, attempt);

                } else {

                    // Reached when attempts are exhausted; since responseEntity is null, control
                    // ends in the exception below even after the error body is read.
                    log.error("remote check failed : url={}", url, e);
                    if (e instanceof HttpClientErrorException hcex) {
                        try {
                            log.warn("done retrying : url={}, response={}", url, hcex.getResponseBodyAsString());
                            hikvisionResponseStatus = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsString(), HikvisionResponseStatus.class);
                        } catch (Exception ex) {
                            log.error("done retrying error : url={}, response={}", url, hcex.getResponseBodyAsString(), ex);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures other than RestClientException are not retried and end in the exception
            // below.
            log.error("remote check request failed : url={}", url, e);

        }

        // Only status 200 returns normally; the Optional is empty if its body is null.
        if ((responseEntity != null) && (responseEntity.getStatusCode() == HttpStatus.OK)) {
            return Optional.ofNullable(hikvisionResponseStatus);
        }

        log.warn("Remote check response problem : statusCode={}, url={}, dto={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1,
                url,
                remoteCheckWrapperDTO);

        throw new BarrierIntegrationException("Http status not ok", "RemoteCheckClient", Constants.REMOTE_CHECK_ERROR);

    }

}
