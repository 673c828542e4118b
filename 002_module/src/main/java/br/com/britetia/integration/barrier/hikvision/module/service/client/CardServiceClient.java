/*
 * Sends card requests to a Hikvision device over HTTP: saving and deleting cards with PUT, and
 * searching cards by card number or by employee number with POST. Each two-argument public method
 * starts its three-argument twin at Constants.INITIAL_ATTEMPY. That twin calls itself with attempt
 * raised by one, after a growing sleep, when a request fails before any response arrives. The base
 * URL and RestTemplate come from the ConfigRequestDTO passed on every call and the endpoint paths
 * from ApplicationProperties, so nothing about a device is kept between calls. Save and search
 * failures that retrying does not clear end in a BarrierIntegrationException, while deleteCard can
 * instead return a status read from the error body.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.exception.BarrierIntegrationException;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionDeleteCardRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionSaveCardRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionSearchCardRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SaveSubjectRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SearchCardListHikvisionResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import com.fasterxml.jackson.databind.ObjectMapper;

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
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Holds only injected collaborators and a constant wait; every per-request value lives in local
 * variables of the method handling it.
 */
@Slf4j
@Service
public class CardServiceClient {

    private final ApplicationProperties applicationProperties;
    /**
     * Used only to serialize the outgoing request DTOs.
     */
    private final ObjectMapper objectMapperWithRootEnabled;
    /**
     * Used only to parse the body of an HttpClientErrorException into HikvisionResponseStatus once
     * retrying stops.
     */
    private final ObjectMapper objectMapperWithRootDisabled;
    /**
     * Base unit of the linear backoff: before retrying from attempt n the code sleeps retryWait *
     * (n + 1), so attempts 0, 1 and 2 wait 150, 300 and 450.
     */
    private final long retryWait = 150;

    public CardServiceClient(ApplicationProperties applicationProperties,
                             @Qualifier("withRootEnabled") ObjectMapper objectMapperWithRootEnabled,
                             @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled) {
        this.applicationProperties = applicationProperties;
        this.objectMapperWithRootEnabled = objectMapperWithRootEnabled;
        this.objectMapperWithRootDisabled = objectMapperWithRootDisabled;
    }

    /**
     * Entry point for callers; starts the retry count at Constants.INITIAL_ATTEMPY.
     */
    public Optional<HikvisionResponseStatus> saveCard(SaveSubjectRequestDTO saveSubjectRequestDTO, ConfigRequestDTO config) {
        return saveCard(saveSubjectRequestDTO, config, Constants.INITIAL_ATTEMPY);
    }

    /**
     * Converts the subject request into the device's card DTO and PUTs it to the saveCard
     * endpoint. It returns the parsed body only when the final response has status 200, and the
     * Optional is empty if that body is null. A caught exception whose message reports an
     * extraction error yields the 'SaveCard' extraction-error status instead. Exhausted retries, a
     * non-200 response and any other exception thrown before a response arrives all end in the
     * BarrierIntegrationException at the bottom.
     */
    public Optional<HikvisionResponseStatus> saveCard(SaveSubjectRequestDTO saveSubjectRequestDTO, ConfigRequestDTO config, int attempt) {

        var subjectId = saveSubjectRequestDTO.getKeyAccessId();
        String url = null;
        String body;
        HikvisionResponseStatus hikvisionResponseStatus = null;
        // Stays null unless exchange returns; both the retry check and the final status check
        // depend on that.
        ResponseEntity<HikvisionResponseStatus> responseEntity = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        try {

            HikvisionSaveCardRequestDTO dto = new HikvisionSaveCardRequestDTO(saveSubjectRequestDTO);

            // A serialization failure here goes to the generic catch and so ends in the exception,
            // without a retry.
            body = objectMapperWithRootEnabled.writeValueAsString(dto);

            HttpEntity<String> entity = new HttpEntity<>(body, headers);

            // fromHttpUrl rejects a base URL that is not a valid http(s) URL; that error also
            // reaches the generic catch and leaves url null in the logs.
            url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
                    .path(applicationProperties.getHikvision().getEndpoint().getSaveCard())
                    .build().toString();

            log.info("Request to save card : subjectId={}, url={}, body={}", subjectId, url, body);

            var restTemplate = config.getRestTemplate();

            // The RestTemplate's error handler decides which statuses throw. With Spring's default
            // handler, 4xx becomes HttpClientErrorException, which is retried here, while 5xx
            // becomes HttpServerErrorException, which falls to the generic catch and is not
            // retried.
            responseEntity = restTemplate.exchange(url,
                    HttpMethod.PUT,
                    entity,
                    HikvisionResponseStatus.class);

            hikvisionResponseStatus = responseEntity.getBody();

            log.info("Request to save card response : subjectId={}, url={}, response={}", subjectId, url, hikvisionResponseStatus);

        } catch (ResourceAccessException | HttpClientErrorException e) {
            // A message containing this text is answered with the 'SaveCard' extraction-error
            // status, with no retry and no exception.
            if (e.getMessage().contains("Error while extracting response for type")) {
                return Optional.of(HikvisionResponseStatus.extractError("SaveCard"));
            } else {
                // With attempt < Constants.MAX_ATTEMPTS there are at most three retries, so four requests in all.
                // responseEntity is null whenever exchange itself threw.
                if ((responseEntity == null) && (attempt < Constants.MAX_ATTEMPTS)) {
                    // The sleep happens before the recursive call, and whatever that call returns
                    // or throws becomes this call's result.
                    HikvisionHelper.sleep(retryWait * (attempt + 1));
                    if (e instanceof HttpClientErrorException hcex) {
                        log.warn("retrying : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString());
                    }
                    attempt++;
                    return saveCard(saveSubjectRequestDTO, config, attempt);

                } else {
                    // Reached once attempts are exhausted. responseEntity is still null here, so
                    // after the error body is logged and read, control ends in the
                    // BarrierIntegrationException below.
                    log.error("save card failed : subjectId={}, url={}", subjectId, url, e);
                    if (e instanceof HttpClientErrorException hcex) {
                        try {
                            log.warn("done retrying : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString());
                            // A body that does not parse is only logged.
                            hikvisionResponseStatus = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsString(), HikvisionResponseStatus.class);
                        } catch (Exception ex) {
                            log.warn("done retrying error : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString(), ex);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Covers serialization errors, URL errors and 5xx errors, among others; none of them
            // is retried.
            log.error("save card request failed : subjectId={}, url={}", subjectId, url, e);
        }

        // Any status other than 200, including another 2xx that raised no exception, counts as a
        // failure.
        if ((responseEntity != null) && (responseEntity.getStatusCode() == HttpStatus.OK)) {
            return Optional.ofNullable(hikvisionResponseStatus);
        } else {
            // Logs -1 as the status when no response arrived.
            log.warn("Save card response problem : statusCode={}, subjectId={}, url={}, dto={}",
                    responseEntity != null ? responseEntity.getStatusCode() : -1,
                    subjectId,
                    url,
                    saveSubjectRequestDTO);

            throw new BarrierIntegrationException("Http status not ok", "CardServiceClient", Constants.SAVE_CARD_ERROR);
        }

    }

    public Optional<HikvisionResponseStatus> deleteCard(String cardNo, ConfigRequestDTO config) {
        return deleteCard(cardNo, config, Constants.INITIAL_ATTEMPY);
    }

    /**
     * PUTs a delete request built from the card number alone and retries under the same rules as
     * saveCard, but more outcomes end without a throw. It returns whenever a status is set: from a
     * response body, from the error body parsed after the last attempt, or from
     * HikvisionResponseStatus.notError() when a response could not be extracted. It throws only
     * when no status was obtained and no 200 response arrived.
     */
    public Optional<HikvisionResponseStatus> deleteCard(String cardNo, ConfigRequestDTO config, int attempt) {
        String url = null;
        HikvisionResponseStatus hikvisionResponseStatus = null;
        ResponseEntity<HikvisionResponseStatus> responseEntity = null;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Set only in the extraction-failure branch of the generic catch, together with a
        // notError() status.
        Boolean ignore = false;

        try {

            url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
                    .path(applicationProperties.getHikvision().getEndpoint().getDeleteCard())
                    .build()
                    .toString();

            HikvisionDeleteCardRequestDTO dto = new HikvisionDeleteCardRequestDTO(cardNo);
            String body = objectMapperWithRootEnabled.writeValueAsString(dto);

            HttpEntity<String> entity = new HttpEntity<>(body, headers);

            log.info("Request to delete card : cardNo={}, url={}, body={}", cardNo, url, body);

            var restTemplate = config.getRestTemplate();

            responseEntity = restTemplate.exchange(url,
                    HttpMethod.PUT,
                    entity,
                    HikvisionResponseStatus.class);

            hikvisionResponseStatus = responseEntity.getBody();

            log.info("Request to delete card response : cardNo={}, url={}, response={}", cardNo, url, hikvisionResponseStatus);

        } catch (ResourceAccessException | HttpClientErrorException e) {
            // Same early return as in saveCard, labelled 'DeleteCard'.
            if (e.getMessage().contains("Error while extracting response for type")) {
                return Optional.of(HikvisionResponseStatus.extractError("DeleteCard"));
            } else {

                // Only failures that left no response are retried, with the same linear backoff.
                if ((responseEntity == null) && (attempt < Constants.MAX_ATTEMPTS)) {
                    HikvisionHelper.sleep(retryWait * (attempt + 1));
                    if (e instanceof HttpClientErrorException hcex) {
                        log.warn("retrying : cardNo={}, url={}, attempt={}, response={}", cardNo, url, attempt, hcex.getResponseBodyAsString());
                    }
                    attempt++;
                    return deleteCard(cardNo, config, attempt);
                } else {
                    // Unlike saveCard, an error body parsed here is returned by the final check
                    // instead of being replaced by the exception.
                    log.error("delete card failed : cardNo={}, url={}, attempt={}", cardNo, url, attempt, e);
                    if (e instanceof HttpClientErrorException hcex) {
                        try {
                            log.warn("done retrying : cardNo={}, url={}, attempt={}, response={}", cardNo, url, attempt, hcex.getResponseBodyAsString());
                            // If the body does not parse, hikvisionResponseStatus stays null and
                            // the method throws.
                            hikvisionResponseStatus = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsString(), HikvisionResponseStatus.class);
                        } catch (Exception ex) {
                            log.error("done retrying error : cardNo={}, url={}, attempt={}, response={}", cardNo, url, attempt, hcex.getResponseBodyAsString(), ex);
                        }
                    }
                }
            }

        } catch (Exception e) {
            log.error("Delete card request failed : cardNo={}, url={}", cardNo, url, e);
            // The match text is shorter than the one checked above, so any other exception
            // reporting an extraction failure makes the delete count as not an error.
            if (e.getMessage().contains("Error while extracting response")){
                ignore = true;
                if (hikvisionResponseStatus == null){
                    hikvisionResponseStatus = HikvisionResponseStatus.notError();
                }
            }
        }

        // Any one of the three conditions is enough to return. For example, a parsed 4xx body
        // returns even though responseEntity is null.
        if (ignore || (hikvisionResponseStatus != null) || ((responseEntity != null) && (responseEntity.getStatusCode() == HttpStatus.OK))) {
            return Optional.ofNullable(hikvisionResponseStatus);
        } else {
            log.warn("Delete card response problem : statusCode={}, cardNo={}, url={}",
                    responseEntity != null ? responseEntity.getStatusCode() : -1,
                    cardNo,
                    url);

            throw new BarrierIntegrationException("Http status not ok", "CardServiceClient", Constants.DELETE_SUBJECT_ERROR);
        }

    }

    public Optional<SearchCardListHikvisionResponseDTO> searchByCardNo(String cardNo, ConfigRequestDTO config) {
        return searchByCardNo(cardNo, config, Constants.INITIAL_ATTEMPY);
    }

    /**
     * POSTs a search filtered by card number only, with employee number null, and returns the
     * wrapper's card info, or an empty Optional if that info is null. The entity carries no
     * explicit content type. A 4xx or connection failure is retried while attempts remain and then
     * ends in an exception, as does any other exception thrown before a response arrives.
     */
    public Optional<SearchCardListHikvisionResponseDTO> searchByCardNo(String cardNo, ConfigRequestDTO config, int attempt) {
        String url = null;
        ResponseEntity<SearchCardListHikvisionResponseDTO.SearchCardListHikvisionResponseWrapperDTO> responseEntity = null;
        try {

            url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
                    .path(applicationProperties.getHikvision().getEndpoint().getSearchCard())
                    .build()
                    .toString();

            HikvisionSearchCardRequestDTO dto = new HikvisionSearchCardRequestDTO(cardNo, null);

            String body = objectMapperWithRootEnabled.writeValueAsString(dto);

            HttpEntity<String> httpEntity = new HttpEntity<>(body);

            log.debug("Request search card : cardNo={}, url={}, body={}", cardNo, url, body);

            var restTemplate = config.getRestTemplate();

            responseEntity = restTemplate.postForEntity(url,
                    httpEntity,
                    SearchCardListHikvisionResponseDTO.SearchCardListHikvisionResponseWrapperDTO.class);

            var saveSubjectKoalaResponseWrapperDTO = responseEntity.getBody();

            log.info("Request to search card response : cardNo={}, url={}, response={}", cardNo, url, saveSubjectKoalaResponseWrapperDTO);

            // If the body is null this call throws NullPointerException; the generic catch then
            // sees a 200 response, and the method returns Optional.empty() at the end.
            return Optional.ofNullable(saveSubjectKoalaResponseWrapperDTO.getCardInfoSearch());

        } catch (ResourceAccessException | HttpClientErrorException e) {

            // Same backoff rule as the other methods: sleep retryWait * (attempt + 1), then
            // recurse.
            if ((responseEntity == null) && (attempt < Constants.MAX_ATTEMPTS)) {
                HikvisionHelper.sleep(retryWait * (attempt + 1));
                log.warn("retrying : cardNo={}, url={}", cardNo, url);
                attempt++;
                return searchByCardNo(cardNo, config, attempt);
            } else {
                log.error("search card failed : cardNo={}, url={}", cardNo, url, e);
            }
        } catch (Exception e) {
            log.error("search card request failed : cardNo={}, url={}", cardNo, url, e);
        }

        // Reached only after an exception. A 200 response here means the failure came after the
        // response arrived, as with a null body, and yields Optional.empty() rather than a throw.
        if ((responseEntity == null) || (responseEntity.getStatusCode() != HttpStatus.OK)) {
            log.warn("Search card response problem : statusCode={}, cardNo={}, url={}",
                    responseEntity != null ? responseEntity.getStatusCode() : -1,
                    cardNo, url);
            throw new BarrierIntegrationException("Http status not ok", "CardServiceClient", Constants.SEARCH_CARD_ERROR);
        }
        return Optional.empty();
    }

    public Optional<SearchCardListHikvisionResponseDTO> searchByEmployeeNo(String employeeNo, ConfigRequestDTO config) {
        return searchByEmployeeNo(employeeNo, config, Constants.INITIAL_ATTEMPY);
    }

    /**
     * Same flow as searchByCardNo with the filter reversed: employee number set, card number null,
     * and the same searchCard endpoint.
     */
    public Optional<SearchCardListHikvisionResponseDTO> searchByEmployeeNo(String employeeNo, ConfigRequestDTO config, int attempt) {
        String url = null;
        ResponseEntity<SearchCardListHikvisionResponseDTO.SearchCardListHikvisionResponseWrapperDTO> responseEntity = null;
        try {

            url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
                    .path(applicationProperties.getHikvision().getEndpoint().getSearchCard())
                    .build()
                    .toString();

            HikvisionSearchCardRequestDTO dto = new HikvisionSearchCardRequestDTO(null, employeeNo);

            String body = objectMapperWithRootEnabled.writeValueAsString(dto);

            HttpEntity<String> httpEntity = new HttpEntity<>(body);

            log.debug("Request search card : employeeNo={}, url={}, body={}", employeeNo, url, body);

            var restTemplate = config.getRestTemplate();

            responseEntity = restTemplate.postForEntity(url,
                    httpEntity,
                    SearchCardListHikvisionResponseDTO.SearchCardListHikvisionResponseWrapperDTO.class);

            var saveSubjectKoalaResponseDTO = responseEntity.getBody();

            log.info("Request to search card response : employeeNo={}, url={}, response={}", employeeNo, url, saveSubjectKoalaResponseDTO);

            // A null body fails here and ends in Optional.empty(), as in searchByCardNo.
            return Optional.ofNullable(saveSubjectKoalaResponseDTO.getCardInfoSearch());

        } catch (ResourceAccessException | HttpClientErrorException e) {

            if ((responseEntity == null) && (attempt < Constants.MAX_ATTEMPTS)) {
                HikvisionHelper.sleep(retryWait * (attempt + 1));
                log.warn("retrying : employeeNo={}, url={}", employeeNo, url);
                attempt++;
                return searchByEmployeeNo(employeeNo, config, attempt);
            } else {
                log.error("search card failed : employeeNo={}, url={}", employeeNo, url, e);
            }
        } catch (Exception e) {
            log.error("search card request failed : employeeNo={}, url={}", employeeNo, url, e);
        }

        // As in searchByCardNo, this throws only when no 200 response arrived.
        if ((responseEntity == null) || (responseEntity.getStatusCode() != HttpStatus.OK)) {
            log.warn("Search card response problem : statusCode={}, employeeNo={}, url={}",
                    responseEntity != null ? responseEntity.getStatusCode() : -1,
                    employeeNo, url);
            throw new BarrierIntegrationException("Http status not ok", "CardServiceClient", Constants.SEARCH_CARD_ERROR);
        }

        return Optional.empty();

    }



}
