/*
 * Under the Spring "mock" profile, @Primary makes this bean take the place of SubjectServiceClient
 * wherever that type is injected, and every override builds its answer in memory without making
 * any request. Most per-subject methods first sleep a random 10 to 299 ms drawn from one shared
 * generator. getSubjectById also waits a fixed requestWait first, and deleteAllSubjects waits only
 * that fixed time. Each built reply wraps a HikvisionResponseStatus with statusCode 1 and "OK" in
 * a 200 ResponseEntity. The warn-and-throw tail of each method runs only when the try block fails
 * before a body or 200 entity is set, for example when the sleep is interrupted; it throws
 * BarrierIntegrationException with that method's Constants error code.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client.mock;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.exception.BarrierIntegrationException;
import br.com.britetia.integration.barrier.hikvision.module.service.client.SubjectServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.GetSubjectListHikvisionResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionSaveSubjectRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionSaveSubjectRequestDTO.RightPlan;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionSaveSubjectRequestDTO.Valid;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SaveSubjectRequestDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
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
public class SubjectServiceClientMock extends SubjectServiceClient {
    private final static Logger log = LoggerFactory.getLogger(SubjectServiceClientMock.class);
    /**
     * Fixed delay in milliseconds, passed to waitSome by getSubjectById and deleteAllSubjects; in
     * getSubjectById it comes before the random sleep, so the total wait there is 110 to 399 ms.
     */
    private final long requestWait = 100L;
    /**
     * One generator per bean instance, read by every per-subject method; nextInt(10, 300) excludes
     * the upper bound, so each random sleep lasts 10 to 299 ms.
     */
    private final RestorableUniformRandomProvider randomProvider = RandomSource.XO_RO_SHI_RO_128_PP.create();

    /**
     * The two qualifiers pick the ObjectMapper beans by name, and both go unchanged to the parent
     * constructor.
     */
    public SubjectServiceClientMock(ApplicationProperties applicationProperties, @Qualifier("withRootEnabled") ObjectMapper objectMapperWithRootEnabled,
                                    @Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled) {
        super(applicationProperties, objectMapperWithRootEnabled, objectMapperWithRootDisabled);
    }

    /**
     * Returns a one-user list whose single entry has employeeNo set to the trimmed id, door right
     * "1", one right plan for door 1 with template "1", and a validity window from 2020 to 2030.
     */
    @Override
    public Optional<GetSubjectListHikvisionResponseDTO> getSubjectById(String subjectId, ConfigRequestDTO config, int attempt) {
        waitSome(requestWait);

        // Mantém apenas a parte do id antes de '@' ou 'AT'
        subjectId = subjectId.replace("@","AT");
        // Example: "12@site" becomes "12ATsite", splits into ["12", "site"], and "12" is kept; the
        // match is case-sensitive, so "at" is not a separator, and an id starting with "@" or "AT"
        // leaves an empty first part.
        String[] parts = subjectId.split("AT");
        subjectId = parts[0];

        ResponseEntity<GetSubjectListHikvisionResponseDTO> responseEntity = null;
        try {
            log.debug("Request get subject by id : {}", subjectId);
            // If waitSome was interrupted, it restored the interrupt flag, so this sleep throws
            // InterruptedException at once; responseEntity is still null, and the method falls
            // through to the throw below.
            Thread.sleep(randomProvider.nextInt(10, 300));

            List<HikvisionSaveSubjectRequestDTO> users = new ArrayList<HikvisionSaveSubjectRequestDTO>();
            List<RightPlan> rightPlans = new ArrayList<RightPlan>();
            rightPlans.add(RightPlan.builder()
                    .doorNo(1)
                    .planTemplateNo("1")
                    .build());

            users.add(HikvisionSaveSubjectRequestDTO.builder()
                            .employeeNo(subjectId)
                            .name("name")
                            .userType("normal")
                            .valid(Valid.builder()
                                    .enable(true)
                                    .beginTime("2020-06-26T10:38:13")
                                    .endTime("2030-06-26T10:38:13")
                                    .timeType("local")
                                    .build())
                            .doorRight("1")
                            .rightPlan(rightPlans)
                            .userVerifyMode("cardOrFace")
                    .build()
            );

            GetSubjectListHikvisionResponseDTO responseDTO = GetSubjectListHikvisionResponseDTO.builder()
                .searchID("1")
                .responseStatusStrg("OK")
                .numOfMatches(1)
                .totalMatches(1)
                .users(users)
                .build();

            responseEntity = ResponseEntity.ok(responseDTO);

            GetSubjectListHikvisionResponseDTO saveSubjectKoalaResponseDTO = responseEntity.getBody();
            log.info("get subject request response : {}", saveSubjectKoalaResponseDTO);

            // The body was just built and is not null, so the Optional returned here is present.
            return Optional.ofNullable(saveSubjectKoalaResponseDTO);
        } catch (Exception e) {
            log.error("get subject request failed", e);
            // An empty Optional comes back only if the failure happened after the 200 entity was
            // assigned; an earlier failure leaves responseEntity null and leads to the exception.
            if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
                return Optional.empty();
            }
        }

        // -1 is logged in place of a status when no entity was ever built.
        log.warn("Get subject by id response problem : statusCode={}, ip={}, port={}, subjectId={}",
            responseEntity != null ? responseEntity.getStatusCode() : -1,
            config,
            subjectId
        );
        throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.GET_SUBJECT_BY_ID_ERROR);
    }

    /**
     * keyAccessId and photo do not affect the reply; the call fails only if no body was read and
     * no 200 entity exists, which in practice means the sleep was interrupted before the entity
     * was built.
     */
    @Override
    public Optional<HikvisionResponseStatus> savePhoto(String keyAccessId, String photo, ConfigRequestDTO config, int attempt) {
        HikvisionResponseStatus savePersonKoalaResponseDTO = null;
        ResponseEntity<HikvisionResponseStatus> responseEntity = null;
        try {
            Thread.sleep(randomProvider.nextInt(10, 300));
            responseEntity = ResponseEntity.ok(
                HikvisionResponseStatus.builder()
                        .requestURL("requestURL")
                        .statusCode(1)
                        .statusString("OK")
                        .subStatusCode(null)
                        .errorCode(null)
                        .errorMsg(null)
                        .build()
            );

            savePersonKoalaResponseDTO = responseEntity.getBody();
            log.debug("Save photo request Code Return: {}", responseEntity.getStatusCode());
        } catch (Exception e) {
            log.error("Save photo request failed: {}", e.getMessage());
        }

        // Both conditions must hold to throw: a body on its own or a 200 entity on its own is
        // enough to return normally.
        if (savePersonKoalaResponseDTO == null &&
            (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK)) {
            log.warn("Save photo response problem : statusCode={}, ip={}, port={}, image={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1,
                config,
                photo
            );
            throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.SAVE_PHOTO_ERROR);
        }

        return Optional.ofNullable(savePersonKoalaResponseDTO);
    }

    /**
     * Follows the same pattern as savePhoto: it returns the fixed OK status and throws only when
     * neither a body nor a 200 entity was produced.
     */
    @Override
    public Optional<HikvisionResponseStatus> deleteSubjectLibrary(String subjectId, ConfigRequestDTO config, int attempt) {
        HikvisionResponseStatus deleteSubjectLibraryKoalaResponseDTO = null;
        ResponseEntity<HikvisionResponseStatus> responseEntity = null;
        try {
            Thread.sleep(randomProvider.nextInt(10, 300));
            responseEntity = ResponseEntity.ok(
                HikvisionResponseStatus.builder()
                        .requestURL("requestURL")
                        .statusCode(1)
                        .statusString("OK")
                        .subStatusCode(null)
                        .errorCode(null)
                        .errorMsg(null)
                        .build()
            );

            deleteSubjectLibraryKoalaResponseDTO = responseEntity.getBody();
            log.debug("Delete subject photo request Code Return: {}", responseEntity.getStatusCode());
        } catch (Exception e) {
            log.error("Delete subject library request failed", e);
        }

        if (deleteSubjectLibraryKoalaResponseDTO == null &&
            (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK)) {
            log.warn("Delete subject library response problem : statusCode={}, subjectId={}, ip={}, port={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1,
                subjectId,
                config
            );
            throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.DELETE_SUBJECT_LIBRARY_ERROR);
        }

        return Optional.ofNullable(deleteSubjectLibraryKoalaResponseDTO);
    }

    /**
     * Unlike savePhoto, success here depends only on the 200 status, so a body read without a 200
     * entity would still lead to the exception.
     */
    @Override
    public Optional<HikvisionResponseStatus> saveSubject(SaveSubjectRequestDTO saveSubjectRequestDTO, ConfigRequestDTO config, int attempt) {
        HikvisionResponseStatus hikvisionResponseStatus = null;
        ResponseEntity<HikvisionResponseStatus> responseEntity = null;
        try {
            Thread.sleep(randomProvider.nextInt(10, 300));
            responseEntity = ResponseEntity.ok(
                HikvisionResponseStatus.builder()
                        .requestURL("requestURL")
                        .statusCode(1)
                        .statusString("OK")
                        .subStatusCode(null)
                        .errorCode(null)
                        .errorMsg(null)
                        .build()
            );

            hikvisionResponseStatus = responseEntity.getBody();
            log.info("save subject request Code Return: {}", responseEntity.getStatusCode());
        } catch (Exception e) {
            log.error("save subject request failed", e);
        }

        // The body may be null while the status is 200; the result is then an empty Optional
        // rather than an exception.
        if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
            return Optional.ofNullable(hikvisionResponseStatus);
        }

        log.warn("Save subject response problem : statusCode={}, ip={}, port={}, dto={}",
            responseEntity != null ? responseEntity.getStatusCode() : -1,
            config,
            saveSubjectRequestDTO
        );
        throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.SAVE_SUBJECT_ERROR);
    }

    /**
     * Returns the fixed OK status; a failure before the entity is built leads to the exception.
     */
    @Override
    public Optional<HikvisionResponseStatus> updateSubject(SaveSubjectRequestDTO saveSubjectRequestDTO, ConfigRequestDTO config, int attempt) {
        HikvisionResponseStatus hikvisionResponseStatus = null;
        ResponseEntity<HikvisionResponseStatus> responseEntity = null;
        try {
            Thread.sleep(randomProvider.nextInt(10, 300));
            responseEntity = ResponseEntity.ok(
                HikvisionResponseStatus.builder()
                        .requestURL("requestURL")
                        .statusCode(1)
                        .statusString("OK")
                        .subStatusCode(null)
                        .errorCode(null)
                        .errorMsg(null)
                        .build()
            );

            hikvisionResponseStatus = responseEntity.getBody();
            log.debug("update subject request Code Return: {}", responseEntity.getStatusCode());
        } catch (Exception e) {
            log.error("update subject request failed", e);
        }

        // && binds tighter than ||, so this reads as "body present, or (entity present and status
        // 200)"; either condition alone returns normally.
        if (hikvisionResponseStatus != null || responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
            return Optional.ofNullable(hikvisionResponseStatus);
        }

        log.warn("Update subject response problem : statusCode={}, ip={}, port={}, subjectId={}, dto={}",
            responseEntity != null ? responseEntity.getStatusCode() : -1,
            config,
            saveSubjectRequestDTO
        );
        throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.UPDATE_SUBJECT_ERROR);
    }

    /**
     * No random sleep and no try block, so the method always returns a present Optional; its
     * requestURL, errorCode 0 and message differ from the per-subject replies, which sets this
     * answer apart in logs.
     */
    @Override
    public Optional<HikvisionResponseStatus> deleteAllSubjects(ConfigRequestDTO config) {
        waitSome(requestWait);
        log.warn("Mock delete all barrier subjects accepted : config={}", config);
        return Optional.of(
                HikvisionResponseStatus.builder()
                        .requestURL("mock-delete-all-subjects")
                        .statusCode(1)
                        .statusString("OK")
                        .subStatusCode("OK")
                        .errorCode(0L)
                        .errorMsg("mock erase all users ok")
                        .build()
        );
    }

    /**
     * The same success path as the other methods, plus one failure case that is treated as
     * success.
     */
    @Override
    public Optional<HikvisionResponseStatus> deleteSubject(String subjectId, ConfigRequestDTO config, int attempt) {
        HikvisionResponseStatus hikvisionResponseStatus = null;
        ResponseEntity<HikvisionResponseStatus> responseEntity = null;

        // Set only by the catch below; once true, it stops the throw even when no real body was
        // read.
        Boolean ignore = false;

        try {
            Thread.sleep(randomProvider.nextInt(10, 300));
            responseEntity = ResponseEntity.ok(
                HikvisionResponseStatus.builder()
                        .requestURL("requestURL")
                        .statusCode(1)
                        .statusString("OK")
                        .subStatusCode(null)
                        .errorCode(null)
                        .errorMsg(null)
                        .build()
            );

            hikvisionResponseStatus = responseEntity.getBody();
            log.debug("Delete subject request Code Return: {}", responseEntity.getStatusCode());
        } catch (Exception e) {
            log.error("Delete subject request failed", e);
            //Resposta vazia - ignorar erro
            if(e.getMessage().contains("Error while extracting response")){
                ignore = true;
                // Keeps any body already read before the failure and only fills the gap when there
                // is none.
                if(hikvisionResponseStatus == null){
                    hikvisionResponseStatus = new HikvisionResponseStatus("not_error", 1, "not_error","not_error", 0L, "", null);
                }
            }
        }

        // Throws only when the failure was not the ignored kind, no body exists, and no 200 entity
        // was built.
        if (!ignore && hikvisionResponseStatus == null &&
            (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK)) {
            log.warn("Delete subject response problem : statusCode={}, subjectId={}, ip={}, port={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1,
                subjectId,
                config);
            throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.DELETE_SUBJECT_ERROR);
        }

        return Optional.ofNullable(hikvisionResponseStatus);
    }


    /**
     * Prints an InterruptedException's stack trace and keeps the interrupt. Callers continue as if
     * the full wait had elapsed.
     */
    private void waitSome(Long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            // Thread.sleep clears the interrupt flag when it throws, so it is set again here; the
            // next sleep in the calling method then throws straight away.
            Thread.currentThread().interrupt();
        }
    }

}
