/*
 * Replaces the door-command client with an offline version under the mock profile. Only
 * remoteControlDoor is overridden, so the inherited openDoor and closeDoor entry points route into
 * this version, as do its own retries. It serialises the XML command and expands the door URL as
 * the superclass does, logs both, skips the PUT and answers with HikvisionResponseStatus.ok().
 * Unlike the superclass, it ends by returning an Optional instead of throwing, so a serialisation
 * or URL failure gives Optional.empty().
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client.mock;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.service.client.RemoteControlDoorServiceClient;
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
public class RemoteControlDoorServiceClientMock extends RemoteControlDoorServiceClient {

    private static final Logger log = LoggerFactory.getLogger(RemoteControlDoorServiceClientMock.class);

    public RemoteControlDoorServiceClientMock(ApplicationProperties applicationProperties,
            @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled,
            XmlMapper xmlMapperWithDeclaration) {
        super(applicationProperties, objectMapperWithRootDisabled, xmlMapperWithDeclaration);
    }

    @Override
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
            // Serialised only for the trace log; a serialisation failure is handled by the final
            // catch.
            String body = xmlMapperWithDeclaration.writeValueAsString(remoteControlDoorDTO);

            // build(doorNo) fills the path's template variable with the door number, the same way
            // the superclass builds its URL.
            url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
                    .path(applicationProperties.getHikvision().getEndpoint().getDoorRemoteControl())
                    .build(doorNo).toString();

            log.trace("Request to remote control door : url={}, body={}", url, body);

            // Canned success in place of the PUT reply.
            hikvisionResponseStatus = HikvisionResponseStatus.ok();

            log.trace("Request to remote control door : url={}, response={}", url, hikvisionResponseStatus);

        } catch (ResourceAccessException | HttpStatusCodeException e) {
            if (e.getMessage().contains("Error while extracting response for type")) {
                // Extraction failures get a synthetic error status without retry.
                return Optional.of(HikvisionResponseStatus.extractError("RemoteControlDoor"));
            } else if (responseEntity == null && attempt < Constants.MAX_ATTEMPTS) {
                // A parsable HTTP error body is returned at once; otherwise the method waits and
                // recurses while attempt is below Constants.MAX_ATTEMPTS.
                if (e instanceof HttpStatusCodeException hcex) {
                    log.warn("retrying : url={}, response={}", url, hcex.getResponseBodyAsString());

                    try {
                        HikvisionResponseStatus resp = objectMapperWithRootDisabled
                                .readValue(hcex.getResponseBodyAsByteArray(), HikvisionResponseStatus.class);

                        return Optional.ofNullable(resp);
                    } catch (IOException e1) {
                        log.error("remote control door response deserialization error : url={}", url, e);
                    }
                }

                // Uses the inherited retryWait, so the values passed are 150, 300 and 450 for
                // attempts 0, 1 and 2 unless retryWait was changed.
                HikvisionHelper.sleep(retryWait * (attempt + 1));
                return remoteControlDoor(doorNo, cmd, config, ++attempt);

            } else {
                // Attempts exhausted: a 4xx body is parsed and returned below, and other errors
                // give an empty result.
                log.error("remote control door failed : url={}", url, e);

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
            // Other failures leave the status null, which produces Optional.empty().
            log.error("remote control door request failed : url={}", url, e);
        }

        // Returns rather than throws on every path that reaches here.
        return Optional.ofNullable(hikvisionResponseStatus);
    }


}
