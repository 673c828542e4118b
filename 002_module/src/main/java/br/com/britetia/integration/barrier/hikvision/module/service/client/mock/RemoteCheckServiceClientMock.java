/*
 * Replaces RemoteCheckServiceClient under the mock profile. A remote check builds its JSON body
 * and request URL, logs them, and answers with HikvisionResponseStatus.ok() without sending
 * anything. The catch blocks for HTTP failures keep retry by attempt count and parsing of error
 * bodies, using retryWait and the mapper inherited from the superclass. The method ends by
 * returning an Optional rather than throwing on a missing response.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client.mock;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.service.client.RemoteCheckServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.RemoteCheckDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.RemoteCheckWrapperDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.util.UriComponentsBuilder;

@Service
@Primary
@Profile("mock")
public class RemoteCheckServiceClientMock extends RemoteCheckServiceClient {

    private static final Logger log = LoggerFactory.getLogger(RemoteCheckServiceClientMock.class);

    /**
     * Passes the properties and JSON mapper to the superclass, whose fields this class reads.
     */
    public RemoteCheckServiceClientMock(ApplicationProperties applicationProperties,
            @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled) {
        super(applicationProperties, objectMapperWithRootDisabled);
    }


    @Override
    public Optional<HikvisionResponseStatus> remoteCheck(Integer serialNo, String checkResult, ConfigRequestDTO config) {
        // Delegates with the initial attempt count.
        return remoteCheck(serialNo, checkResult, config, Constants.INITIAL_ATTEMPY);
    }

    @Override
    public Optional<HikvisionResponseStatus> remoteCheck(Integer serialNo, String checkResult, ConfigRequestDTO config,
            int attempt) {
        // Remains null if URL building fails, so the failure log shows url=null.
        String url = null;
        HikvisionResponseStatus hikvisionResponseStatus = null;

        ResponseEntity<HikvisionResponseStatus> responseEntity = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Wraps one RemoteCheckDTO holding serialNo and checkResult exactly as passed, with no
        // validation of either.
        RemoteCheckWrapperDTO remoteCheckWrapperDTO = RemoteCheckWrapperDTO.builder()
                .remoteCheck(RemoteCheckDTO.builder()
                        .serialNo(serialNo)
                        .checkResult(checkResult)
                        .build())
                .build();

        try {
            // The body is only logged; a serialisation failure goes to the final catch and yields
            // Optional.empty().
            String body = objectMapperWithRootDisabled.writeValueAsString(remoteCheckWrapperDTO);

            // Config base URL, then the configured remote-check path, then ?format=json; build()
            // with no arguments leaves any template variables in the path unexpanded.
            url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
                    .path(applicationProperties.getHikvision().getEndpoint().getRemoteCheck())
                    .queryParam("format", "json")
                    .build().toString();

            log.trace("Request to remote check : url={}, body={}", url, body);

            // Canned success returned in place of a device reply.
            hikvisionResponseStatus = HikvisionResponseStatus.ok();

            log.trace("Request to remote check : url={}, response={}", url, hikvisionResponseStatus);

        } catch (ResourceAccessException | HttpStatusCodeException e) {
            // A message about failed response extraction is answered with a synthetic error status
            // and no retry.
            if (e.getMessage().contains("Error while extracting response for type")) {
                return Optional.of(HikvisionResponseStatus.extractError("RemoteCheck"));
            } else if (responseEntity == null && attempt < Constants.MAX_ATTEMPTS) {
                // For HTTP status errors a parsable body is returned at once; otherwise the method
                // waits and retries while attempts remain.
                if (e instanceof HttpStatusCodeException hcex) {
                    log.warn("retrying : url={}, response={}", url, hcex.getResponseBodyAsString());

                    try {
                        HikvisionResponseStatus resp = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsByteArray(), HikvisionResponseStatus.class);
                        return Optional.ofNullable(resp);
                    } catch (IOException e1) {
                        log.error("remote check response deserialization error : url={}", url, e);
                    }
                }

                // Linear backoff: attempt 0 passes retryWait * 1, and attempt 2 passes retryWait *
                // 3.
                HikvisionHelper.sleep(retryWait * (attempt + 1));
                return remoteCheck(serialNo, checkResult, config, ++attempt);
            } else {
                // Attempts exhausted: only 4xx bodies are parsed into the returned status.
                log.error("remote check failed : url={}", url, e);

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
            // Any other failure is logged, and because the status is still null, it becomes
            // Optional.empty().
            log.error("remote check request failed : url={}", url, e);
        }

        // Holds ok() on the normal path, a parsed 4xx body after exhausted retries, or null, which
        // becomes an empty Optional.
        return Optional.ofNullable(hikvisionResponseStatus);
    }




}
