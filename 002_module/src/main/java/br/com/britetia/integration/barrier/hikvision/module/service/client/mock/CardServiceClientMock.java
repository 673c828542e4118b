/*
 * Supplies canned card operations for the mock profile, so card saves, deletes and searches never
 * contact a device. Every operation first sleeps for a random 10 to 299 millisecond pause. Save
 * and delete then build a 200 OK response holding a fixed success status and return it, while both
 * searches always return an empty Optional. Attempt arguments are accepted to match the overridden
 * signatures, but no retry happens.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client.mock;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.exception.BarrierIntegrationException;
import br.com.britetia.integration.barrier.hikvision.module.service.client.CardServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SaveSubjectRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SearchCardListHikvisionResponseDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.apache.commons.rng.RestorableUniformRandomProvider;
import org.apache.commons.rng.simple.RandomSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Primary
@Profile("mock")
public class CardServiceClientMock extends CardServiceClient {

    private static final Logger log = LoggerFactory.getLogger(CardServiceClientMock.class);
    /**
     * XoRoShiRo128++ generator created without an explicit seed, so delay sequences differ between
     * runs; one instance serves all calls on this bean.
     */
    private final RestorableUniformRandomProvider randomProvider = RandomSource.XO_RO_SHI_RO_128_PP.create();

    /**
     * Forwards the real client's dependencies so Spring can build this subclass through the same
     * superclass constructor.
     */
    public CardServiceClientMock(
            ApplicationProperties applicationProperties,
            @Qualifier("withRootEnabled") ObjectMapper objectMapperWithRootEnabled,
            @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled) {
        super(applicationProperties, objectMapperWithRootEnabled, objectMapperWithRootDisabled);
    }

    @Override
    public Optional<HikvisionResponseStatus> saveCard(SaveSubjectRequestDTO saveSubjectRequestDTO,
            ConfigRequestDTO config) {
        // Delegates with the initial attempt count.
        return saveCard(saveSubjectRequestDTO, config, Constants.INITIAL_ATTEMPY);
    }

    @Override
    public Optional<HikvisionResponseStatus> saveCard(SaveSubjectRequestDTO saveSubjectRequestDTO,
            ConfigRequestDTO config, int attempt) {

        // Stays null unless the canned reply is built, which decides between returning and
        // throwing below.
        HikvisionResponseStatus savePersonKoalaResponseDTO = null;

        ResponseEntity<HikvisionResponseStatus> responseEntity = null;

        try {

            // nextInt(10, 300) excludes 300, so the pause is 10 to 299 ms. If the sleep is
            // interrupted, the catch logs it, both locals stay null and the method throws
            // SAVE_CARD_ERROR.
            Thread.sleep(randomProvider.nextInt(10, 300));
            
            // Canned success: statusCode 1 and statusString OK, with no sub-status or error
            // fields.
            responseEntity = ResponseEntity.ok(HikvisionResponseStatus.builder()
            .requestURL("requestURL")
            .statusCode(1)
            .statusString("OK")
            .subStatusCode(null)
            .errorCode(null)
            .errorMsg(null)
            .build());

            savePersonKoalaResponseDTO = responseEntity.getBody();
            log.debug("Save card request Code Return: {}", responseEntity.getStatusCode());

        } catch (Exception e) {

            log.error("Save card  request failed: {}", e.getMessage());

        }

        // After the canned reply both conditions hold; only the interrupted path gets here with
        // both values null.
        if (savePersonKoalaResponseDTO != null || (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK)) {
            return Optional.ofNullable(savePersonKoalaResponseDTO);
        }

        // -1 marks a missing response in the log.
        log.warn("Save card response problem : statusCode={}, config={}, dto={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1, config, saveSubjectRequestDTO);

        throw new BarrierIntegrationException("Http status not ok", "CardServiceClient", Constants.SAVE_CARD_ERROR);
    }

    @Override
    public Optional<HikvisionResponseStatus> deleteCard(String cardNo, ConfigRequestDTO config) {
        // Delegates with the initial attempt count.
        return deleteCard(cardNo, config, Constants.INITIAL_ATTEMPY);
    }

    @Override
    public Optional<HikvisionResponseStatus> deleteCard(String cardNo, ConfigRequestDTO config, int attempt) {

        HikvisionResponseStatus savePersonKoalaResponseDTO = null;

        ResponseEntity<HikvisionResponseStatus> responseEntity = null;

        try {

            // Same random pause as saveCard; an interrupted sleep leaves both locals null and ends
            // in DELETE_CARD_ERROR.
            Thread.sleep(randomProvider.nextInt(10, 300));
            
            // Deletion reports the same fixed success status as saving.
            responseEntity = ResponseEntity.ok(HikvisionResponseStatus.builder()
            .requestURL("requestURL")
            .statusCode(1)
            .statusString("OK")
            .subStatusCode(null)
            .errorCode(null)
            .errorMsg(null)
            .build());

            savePersonKoalaResponseDTO = responseEntity.getBody();
            log.debug("Save card request Code Return: {}", responseEntity.getStatusCode());

        } catch (Exception e) {

            log.error("Save card  request failed: {}", e.getMessage());

        }

        if (savePersonKoalaResponseDTO != null || (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK)) {
            return Optional.ofNullable(savePersonKoalaResponseDTO);
        }

        log.warn("Save card response problem : statusCode={}, config={}, cardNo={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1, config, cardNo);

        throw new BarrierIntegrationException("Http status not ok", "CardServiceClient", Constants.DELETE_CARD_ERROR);
    }

    @Override
    public Optional<SearchCardListHikvisionResponseDTO> searchByCardNo(String cardNo, ConfigRequestDTO config) {
        return searchByCardNo(cardNo, config, Constants.INITIAL_ATTEMPY);
    }

    @Override
    public Optional<SearchCardListHikvisionResponseDTO> searchByCardNo(String cardNo, ConfigRequestDTO config, int attempt) {
        try {
            // An interrupted sleep is logged and the interrupt flag is restored; the method still
            // returns normally.
            Thread.sleep(randomProvider.nextInt(10, 300));
        } catch (InterruptedException e) {
            log.error("Seacrch by cardNo request failed: {}", e.getMessage());
            Thread.currentThread().interrupt();
        }
        // No card is ever found, whatever cardNo is.
        return Optional.empty();
    }

    @Override
    public Optional<SearchCardListHikvisionResponseDTO> searchByEmployeeNo(String employeeNo, ConfigRequestDTO config) {
        return searchByEmployeeNo(employeeNo, config, Constants.INITIAL_ATTEMPY);
    }

    @Override
    public Optional<SearchCardListHikvisionResponseDTO> searchByEmployeeNo(String employeeNo, ConfigRequestDTO config,
            int attempt) {
        try {
            // Same pattern as searchByCardNo: a random pause, the interrupt flag restored on
            // interruption, and no match.
            Thread.sleep(randomProvider.nextInt(10, 300));
        } catch (InterruptedException e) {
            log.error("Seacrch by employeeNo request failed: {}", e.getMessage());
            Thread.currentThread().interrupt();
        }
        return Optional.empty();
    }
}
