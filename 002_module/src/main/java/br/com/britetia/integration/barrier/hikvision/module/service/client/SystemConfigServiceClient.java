/*
 * Pushes a fixed set of settings to access controllers over HTTP, using the address and
 * RestTemplate carried by each ConfigRequestDTO. Both event handlers end in configureBarrier. The
 * SendConfigsEvent path runs it on the caller's thread for one controller. The
 * SetConfigResponseEvent path fans it out to the fixed pool and waits for every task.
 * configureBarrier probes a capability endpoint before each stage, then calls get and update
 * helpers that write what they read back onto the shared ConfigRequestDTO. Every helper except
 * updateCardCreaderCfg retries: it logs, sleeps Constants.TIME_TO_SLEEP and recurses with
 * attempt+1 while attempt is below Constants.MAX_ATTEMPTS.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.event.SendConfigsEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SetConfigResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.LoginService;
import br.com.britetia.integration.barrier.hikvision.module.service.SettingService;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.AccessControlCfgCapabilties;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.AcsCfgWrapperDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.CapabiltiesDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.CardReaderCfgWrapper;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ChannelControllerCfgDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.CommInfo;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.DoorParamCfgDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.DoorParamCfgUpdateDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HttpHostNotificationCfgDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.MaskDetectionCfgDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.NetworkInterfaceCfgListDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * One instance serves every controller. All fields are set in the constructor and never
 * reassigned, so per-controller state lives only in the ConfigRequestDTO passed to each call.
 */
@Service
public class SystemConfigServiceClient {

    private static final Logger log = LoggerFactory.getLogger(SystemConfigServiceClient.class);

    /**
     * Supplies every endpoint path used below and the pool size read in the constructor.
     */
    protected final ApplicationProperties appProperties;

    /**
     * Serializes the JSON bodies of the AcsCfg and card reader updates.
     */
    protected final ObjectMapper objectMapper;

    /**
     * Serializes the XML bodies of the HTTP host, channel controller and door parameter updates;
     * the door update rewrites parts of its output before sending.
     */
    protected final XmlMapper xmlMapperWithDeclaration;

    /**
     * Source of the module's own protocol, host and port, which the device is told to send
     * notifications to.
     */
    protected final SettingService settingService;

    /**
     * Runs one configureBarrier task per matching controller of a SetConfigResponseEvent.
     */
    protected final ExecutorService executor;

    /**
     * Holds the single pair format=json. It is built once in the constructor and only read
     * afterwards, so pool threads can share it while building URLs.
     */
    protected final LinkedMultiValueMap<String, String> defaultJsonFormatQueryParams;

    public SystemConfigServiceClient(ApplicationProperties appProperties, ObjectMapper objectMapper, XmlMapper xmlMapperWithDeclaration, SettingService settingService) {
        this.appProperties = appProperties;
        this.objectMapper = objectMapper;
        this.xmlMapperWithDeclaration = xmlMapperWithDeclaration;
        this.settingService = settingService;
        // Fixed-size pool whose threads are named regsyscfg-pool-N. Tasks go in through submit, so
        // their exceptions are captured in the Future and reach the handler as ExecutionException.
        // The uncaught-exception handler, which only logs at debug level, does not see them.
        this.executor = Executors
                                .newFixedThreadPool(
                                        appProperties.getTask().getRegisterSystemConfigCoreSize(),
                                        new ThreadFactoryBuilder()
                                            .setNameFormat("regsyscfg-pool-%d")
                                            .setUncaughtExceptionHandler((thread, ex) -> log.debug("Uncaught exception : thread={}", thread, ex))
                                            .build());
        this.defaultJsonFormatQueryParams = new LinkedMultiValueMap<>();
        this.defaultJsonFormatQueryParams.add("format", "json");
    }

    @PreDestroy
    public void destroy() {
        // shutdown refuses new submissions and lets queued configureBarrier runs finish, but does
        // not block until they do.
        executor.shutdown();
    }

    /**
     * Configures only the controller whose LoginService channel map entry matches the event's
     * controller id, synchronously on the calling thread. When LoginService returns empty, nothing
     * happens and nothing is logged.
     */
    public void handler(SendConfigsEvent event) {
        LoginService
            .getChannelMapByControllerId(event.getSendConfigs().getControllerId())
            .ifPresent(config -> configureBarrier(config));
    }

    /**
     * Reconfigures every logged-in controller named in the response payload, in parallel on the
     * pool, and blocks the caller until all runs end.
     */
    public void handler(SetConfigResponseEvent event) {
        var configResponseDTO = event.getConfigs();
        // A channel matches when its CommInfo equals, by CommInfo.equals, one built from a payload
        // entry's URL and port. The payload is rebuilt into CommInfo objects for each channel, so
        // the work grows with channels times payload entries. Filtering runs over channels, so
        // duplicate payload entries never submit a channel twice.
        var futures = LoginService.getChannelMap().values()
            .stream()
            .filter(cm ->
                configResponseDTO.getPayload()
                    .stream()
                    .map(c -> CommInfo.builder().url(c.getControllerUrl()).port(c.getControllerPort()).build())
                    .anyMatch(x -> x.equals(cm.getCommInfo())))
            .map(dto -> executor.submit(() -> {
                configureBarrier(dto);
            })).collect(Collectors.toList());
        // Waiting on each future makes the handler return only after every submitted run ends. A
        // failure in one run is logged and does not stop the wait on the others.
        futures.parallelStream().forEach(f -> {
            try {
                f.get();
            } catch (InterruptedException | ExecutionException e) {
                log.error("Future get result error", e);
            }
        });
    }

    /**
     * Runs six stages in a fixed order: network interface, remote check (HTTP host notification
     * and AcsCfg), mask detection, card reader, door parameters and channel controller. Each stage
     * starts with a capability probe and is skipped when the probe fails. Every helper catches its
     * own exceptions, so a failing stage never stops later ones. Values read back from the device
     * are written into configDTO.
     */
    public void configureBarrier(ConfigRequestDTO configDTO) {
        log.debug("Request to configure barrier : {}", configDTO);

        // Probes the network interface endpoint for the default interface id. The String body is
        // not inspected; only the enabled flag is used.
        CapabiltiesDTO<String> capabilities = findCapabilities(
                configDTO,
                Constants.INITIAL_ATTEMPY,
                appProperties
                    .getHikvision()
                    .getEndpoint()
                    .getCheckNetworkInterfacesCapabilities(),
                null,
                String.class,
                Constants.DEFAULT_NEWTORK_INTERFACE_ID);
        // On success, the IP address the device reports for that interface is copied into CommInfo
        // as its local IP address. If the probe or the read fails, the local address keeps its
        // previous value.
        if (capabilities.isEnabled()) {
            getNetworkInterfaceCfg(configDTO, Constants.DEFAULT_NEWTORK_INTERFACE_ID, Constants.INITIAL_ATTEMPY)
                .ifPresent(networkInterfaceCfg ->
                    configDTO
                        .getCommInfo()
                        .setLocalIPAddress(networkInterfaceCfg.getNetworkInterface().getIpAddressCfg().getIpAddress()));
        } else {
            log.warn("There aren't network interfaces capabilities : {}", configDTO);
        }
        // This probe is typed: the body is parsed into AccessControlCfgCapabilties, and its
        // supportRemoteCheck flag gates the whole remote check stage.
        CapabiltiesDTO<AccessControlCfgCapabilties> accessControlCfgCapabilties = findCapabilities(
            configDTO,
            Constants.INITIAL_ATTEMPY,
            appProperties
                .getHikvision()
                .getEndpoint()
                .getCheckAccessControlCfgCapabilities(),
            null,
            AccessControlCfgCapabilties.class
        );
        if (accessControlCfgCapabilties.isEnabled()) {
            if (accessControlCfgCapabilties.getResponse().isSupportRemoteCheck()) {
                // map is used only for its side effect. When settings exist, the device is told to
                // notify the module's host, port and protocol. The returned value is discarded,
                // and orElseGet only logs. The retry counter here starts at the literal 0, not at
                // Constants.INITIAL_ATTEMPY.
                settingService
                    .findOne()
                    .map(stt -> {
                        updateHttpHostsCfg(
                            configDTO,
                            HttpHostNotificationCfgDTO
                                .builder()
                                .id(Constants.DEFAULT_HTTP_HOST_NOTIFICATION_ID)
                                .url(Constants.DEFAULT_HTTP_HOST_NOTIFICATION_URL)
                                .protocolType(stt.getProtocolType())
                                .parameterFormatType(Constants.DEFAULT_XML_FORMAT_TYPE)
                                .addressingFormatType(Constants.DEFAULT_ADDRESSING_FORMAT_TYPE)
                                .ipAddress(stt.getModuleHost())
                                .portNo(stt.getModulePort())
                                .httpAuthenticationMethod(Constants.DEFAULT_HTTP_AUTHENTICATION_METHOD)
                                .build(),
                            0
                        );
                        return stt;
                    })
                    .orElseGet(() -> {
                        log.warn("Module settings not found");
                        return null;
                    });
                // The AcsCfg probe reuses the capabilities variable and asks for JSON through the
                // shared format=json parameters. It runs even when the settings were missing or
                // the host update failed.
                capabilities = findCapabilities(
                    configDTO,
                    Constants.INITIAL_ATTEMPY,
                    appProperties
                        .getHikvision()
                        .getEndpoint()
                        .getCheckAcsCfgCapabilities(),
                    () -> defaultJsonFormatQueryParams,
                    String.class);
                if (capabilities.isEnabled()) {
                    getAcsCfg(configDTO, Constants.INITIAL_ATTEMPY)
                        .ifPresent(acsCfgWrapperDTO -> {
                            // The fetched AcsCfg is changed in place through fluent setters and
                            // written back whole, so fields not touched here return to the device
                            // as they were read. Remote door check and device check are turned on;
                            // capture and verification picture uploads are turned off.
                            acsCfgWrapperDTO
                                .getAcsCfg()
                                .remoteCheckDoorEnabled(true)
                                .needDeviceCheck(true)
                                .uploadCapPic(false)
                                .uploadVerificationPic(false);
                            // No re-read follows this update, so configDTO keeps no copy of the
                            // AcsCfg.
                            updateAcsCfg(
                                configDTO,
                                acsCfgWrapperDTO,
                                Constants.INITIAL_ATTEMPY);
                        });
                } else {
                    log.warn("There isn't AcsCfg capabilities");
                }
            } else {
                log.warn("There isn't RemoteCheck support: {}", configDTO);
            }
        } else {
            log.warn("There aren't AccessControl capabilities : {}", configDTO);
        }
        // The mask detection and card reader stages only read. Each fetches reader 01 and reader
        // 04 and stores the result on configDTO under the same reader number. A reader that cannot
        // be read keeps whatever configDTO already held for it.
        CapabiltiesDTO<String> maskDetectionCfgCapabilties = findCapabilities(
            configDTO,
            Constants.INITIAL_ATTEMPY,
            appProperties
                .getHikvision()
                .getEndpoint()
                .getCheckMaskDetectionCfgCapabilites(),
            () -> defaultJsonFormatQueryParams,
            String.class);
        if (maskDetectionCfgCapabilties.isEnabled()) {
            getMaskDetectionCfg(configDTO, Constants.READER_NO_01, Constants.INITIAL_ATTEMPY)
                .ifPresent(maskDetectionCfg -> configDTO.setMaskDetectionCfg(Constants.READER_NO_01, maskDetectionCfg));
            getMaskDetectionCfg(configDTO, Constants.READER_NO_04, Constants.INITIAL_ATTEMPY)
                .ifPresent(maskDetectionCfg -> configDTO.setMaskDetectionCfg(Constants.READER_NO_04, maskDetectionCfg));
        }
        // Card reader configs are unwrapped from CardReaderCfgWrapper before being stored per
        // reader.
        CapabiltiesDTO<String> cardReaderCfgCapabilties = findCapabilities(
            configDTO,
            Constants.INITIAL_ATTEMPY,
            appProperties
                .getHikvision()
                .getEndpoint()
                .getCheckCardReaderCfgCapabilities(),
            () -> defaultJsonFormatQueryParams,
            String.class);
        if (cardReaderCfgCapabilties.isEnabled()) {
            getCardReaderCfg(configDTO, Constants.READER_NO_01, Constants.INITIAL_ATTEMPY)
                .ifPresent(cardReaderCfgWrapper -> configDTO.setCardReaderCfg(Constants.READER_NO_01, cardReaderCfgWrapper.getCardReaderCfg()));
            getCardReaderCfg(configDTO, Constants.READER_NO_04, Constants.INITIAL_ATTEMPY)
                .ifPresent(cardReaderCfgWrapper -> configDTO.setCardReaderCfg(Constants.READER_NO_04, cardReaderCfgWrapper.getCardReaderCfg()));
        }
        // A single probe on door 01 gates both door updates below.
        capabilities = findCapabilities(
            configDTO,
            Constants.INITIAL_ATTEMPY,
            appProperties
                .getHikvision()
                .getEndpoint()
                .getDoorParamCfgCapabilities(),
            null,
            String.class,
            Constants.DOOR_PARAM_NO_01);
        if (capabilities.isEnabled()) {
            getDoorParamCfg(configDTO, Constants.DOOR_PARAM_NO_01, Constants.INITIAL_ATTEMPY)
                .ifPresent(doorParamCfg -> {
                    // Open duration is rele01's time divided by 1000 with integer division, so
                    // 5000 gives 5 and 2500 gives 2. A null or non-positive time falls back to the
                    // open duration of DoorParamCfgUpdateDTO.DEFAULT. Door name, button type and
                    // leader card duration are copied from what the device returned, so only the
                    // duration is meant to change.
                    updateDoorParamCfg(
                        configDTO,
                        Constants.DOOR_PARAM_NO_01,
                        DoorParamCfgUpdateDTO.builder()
                            .doorName(doorParamCfg.getDoorName())
                            .openDuration(
                                configDTO.getRele01().getTime() != null && configDTO.getRele01().getTime().intValue() > 0 ?
                                        configDTO.getRele01().getTime().intValue() / 1000 : DoorParamCfgUpdateDTO.DEFAULT.getOpenDuration().intValue()
                            )
                            .openButtonType(doorParamCfg.getOpenButtonType())
                            .leaderCardOpenDuration(doorParamCfg.getLeaderCardOpenDuration())
                            .build(),
                        Constants.INITIAL_ATTEMPY);
                    // Reading the door back after the PUT stores what the device now holds. This
                    // re-read runs whether or not the update succeeded. Door 01 is stored under
                    // READER_NO_01.
                    getDoorParamCfg(configDTO, Constants.DOOR_PARAM_NO_01, Constants.INITIAL_ATTEMPY)
                        .ifPresent(doorParamCfg2 -> configDTO.setDoorParamCfg(Constants.READER_NO_01, doorParamCfg2));
            });
            // Door 02 follows the same steps using rele03's time, and its result is stored under
            // READER_NO_04, which pairs door 02 with reader 04.
            getDoorParamCfg(configDTO, Constants.DOOR_PARAM_NO_02, Constants.INITIAL_ATTEMPY)
                .ifPresent(doorParamCfg -> {
                    updateDoorParamCfg(
                        configDTO,
                        Constants.DOOR_PARAM_NO_02,
                        DoorParamCfgUpdateDTO.builder()
                            .doorName(doorParamCfg.getDoorName())
                            .openDuration(
                                configDTO.getRele03().getTime() != null && configDTO.getRele03().getTime().intValue() > 0 ?
                                    configDTO.getRele03().getTime().intValue() / 1000 : DoorParamCfgUpdateDTO.DEFAULT.getOpenDuration().intValue()
                            )
                            .openButtonType(doorParamCfg.getOpenButtonType())
                            .leaderCardOpenDuration(doorParamCfg.getLeaderCardOpenDuration())
                            .build(),
                        Constants.INITIAL_ATTEMPY);
                    getDoorParamCfg(configDTO, Constants.DOOR_PARAM_NO_02, Constants.INITIAL_ATTEMPY)
                        .ifPresent(doorParamCfg2 -> configDTO.setDoorParamCfg(Constants.READER_NO_04, doorParamCfg2));
                });
        }
        // The channel controller probe uses neither query parameters nor template variables.
        capabilities = findCapabilities(
            configDTO,
            Constants.INITIAL_ATTEMPY,
            appProperties
                .getHikvision()
                .getEndpoint()
                .getChannelControllerCfgCapabilities(),
            null,
            String.class);
        if (capabilities.isEnabled()) {
            getChannelControllerCfg(configDTO, Constants.INITIAL_ATTEMPY)
                .ifPresent(channelControllerCfg -> {
                    // The fetched config is changed in place: open and close speed is set to 0 and
                    // memory mode to the string "disable". The whole object is then written back
                    // as XML.
                    channelControllerCfg
                        .openAndCloseSpeed(0)
                        .memoryModeEnabled("disable");
                    updateChannelControllerCfg(
                        configDTO,
                        channelControllerCfg,
                        Constants.INITIAL_ATTEMPY);
                });
        }
    }

    /**
     * Up to four GETs (attempt 0 to 3) with HikvisionHelper.sleep(Constants.TIME_TO_SLEEP) between them. 4xx errors
     * and any other failure are handled alike. Returns empty when all tries fail or the body is
     * null. Recursion depth is at most four frames.
     */
    private Optional<NetworkInterfaceCfgListDTO> getNetworkInterfaceCfg(ConfigRequestDTO configDTO, Integer networkInterfaceId, int attempt) {
        log.debug("Request to get network interface cfg : commInfo={}, networkInterfaceId={}, attempt={}", configDTO.getCommInfo(), networkInterfaceId, attempt);

        try {
            // networkInterfaceId fills any template variable in the configured path. No format
            // query is added, unlike the JSON reads, so the converter picks the body format from
            // the reply.
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getNetworkInterfacesCfg())
                .build(networkInterfaceId)
                .toString();
            log.trace("Get network interface cfg : url={}", url);
            ResponseEntity<NetworkInterfaceCfgListDTO> response = configDTO.getRestTemplate().exchange(
                url,
                HttpMethod.GET,
                null,
                NetworkInterfaceCfgListDTO.class);
            log.trace("Get network interface cfg response : url={}, response={}", url, response);
            // markLastComm runs only after an exchange returns without throwing, so failed
            // attempts leave the last-communication mark unchanged.
            configDTO.markLastComm();
            return Optional.ofNullable(response.getBody());
        } catch (HttpClientErrorException e) {
            log.error("Get network interface cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            // The 4xx branch differs from the generic branch only in also logging the response
            // body; both sleep and recurse the same way.
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getNetworkInterfaceCfg(configDTO, networkInterfaceId, ++attempt);
            }
        } catch (Exception e) {
            log.error("Get network interface cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getNetworkInterfaceCfg(configDTO, networkInterfaceId, ++attempt);
            }
        }
        // Reached only once the last allowed attempt has failed; each earlier failure returns the
        // recursive call's result instead.
        return Optional.empty();
    }

    /**
     * PUTs one HTTP host notification entry as XML; the entry's id fills the path template. On
     * success it returns the DTO that was sent, not the device's reply, and
     * HikvisionResponseStatus is only logged. A call starting at attempt a sends at most
     * MAX_ATTEMPTS - a + 1 requests. For example, with a limit of 3, a start at 1 tries at
     * attempts 1, 2 and 3.
     */
    private Optional<HttpHostNotificationCfgDTO> updateHttpHostsCfg(ConfigRequestDTO configDTO, HttpHostNotificationCfgDTO httpHostNotificationCfgDTO, int attempt) {
        log.debug("Request to update http hosts cfg : commInfo={}, httpHostNotificationCfgDTO={}, attempt={}", configDTO.getCommInfo(), httpHostNotificationCfgDTO, attempt);

        try {
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getHttpHostsCfg())
                .build(httpHostNotificationCfgDTO.getId())
                .toString();
            final var httpHeaders = new HttpHeaders();
            // The XML text is sent under a form-urlencoded content type. With RestTemplate's
            // default converters, a String body is written as is rather than form-encoded.
            httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            var body = xmlMapperWithDeclaration.writeValueAsString(httpHostNotificationCfgDTO);
            log.trace("Set http hosts cfg : url={}, body={}", url, body);
            HttpEntity<String> httpEntity = new HttpEntity<>(body, httpHeaders);
            ResponseEntity<HikvisionResponseStatus> response = configDTO.getRestTemplate().exchange(
                    url,
                    HttpMethod.PUT,
                    httpEntity,
                    HikvisionResponseStatus.class);
            log.trace("Set http hosts cfg response : url={}, response={}", url, response);
            // The device's status reply is not checked; any reply that does not throw counts as
            // success.
            configDTO.markLastComm();
            return Optional.ofNullable(httpHostNotificationCfgDTO);
        } catch (HttpClientErrorException e) {
            log.error("Set http hosts cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return updateHttpHostsCfg(configDTO, httpHostNotificationCfgDTO, ++attempt);
            }
        } catch (Exception e) {
            log.error("Set http hosts cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return updateHttpHostsCfg(configDTO, httpHostNotificationCfgDTO, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * GETs the AcsCfg as JSON through format=json and maps it into AcsCfgWrapperDTO. A null body
     * yields empty, and configureBarrier then skips the update.
     */
    private Optional<AcsCfgWrapperDTO> getAcsCfg(ConfigRequestDTO configDTO, int attempt) {
        log.debug("Request to get acs cfg : commInfo={}, attempt={}", configDTO.getCommInfo(), attempt);

        try {
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getAcsCfg())
                .queryParams(defaultJsonFormatQueryParams)
                .build()
                .toString();
            log.trace("Get acs cfg : url={}", url);
            ResponseEntity<AcsCfgWrapperDTO> response = configDTO.getRestTemplate().exchange(
                url,
                HttpMethod.GET,
                null,
                AcsCfgWrapperDTO.class);
            log.trace("Get acs cfg response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return Optional.ofNullable(response.getBody());
        } catch (HttpClientErrorException e) {
            log.error("Get acs cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getAcsCfg(configDTO, ++attempt);
            }
        } catch (Exception e) {
            log.error("Get acs cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getAcsCfg(configDTO, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * PUTs the edited wrapper back as JSON to the same URL it was read from. It returns nothing,
     * so callers cannot tell success from exhausted retries. A retry's outcome is not returned
     * either; the method simply ends after the recursive call.
     */
    private void updateAcsCfg(ConfigRequestDTO configDTO, AcsCfgWrapperDTO acsCfgWrapperDTO, int attempt) {
        log.debug("Request to acs cfg : commInfo={}, acsCfgWrapperDTO={}, attempt={}", configDTO.getCommInfo(), acsCfgWrapperDTO, attempt);

        try {
            final var url = UriComponentsBuilder
                    .newInstance()
                    .scheme(configDTO.getControllerScheme())
                    .host(configDTO.getControllerHost())
                    .port(configDTO.getControllerPort())
                    .path(appProperties.getHikvision().getEndpoint().getAcsCfg())
                    .queryParams(defaultJsonFormatQueryParams)
                    .build()
                    .toString();
            final var httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // Serialized with objectMapper as JSON, but sent under a form-urlencoded content type
            // like the XML updates.
            var body = objectMapper.writeValueAsString(acsCfgWrapperDTO);
            log.trace("Update acs cfg : url={}, body={}", url, body);
            HttpEntity<String> httpEntity = new HttpEntity<>(body, httpHeaders);
            ResponseEntity<HikvisionResponseStatus> response = configDTO.getRestTemplate().exchange(
                    url,
                    HttpMethod.PUT,
                    httpEntity,
                    HikvisionResponseStatus.class);
            log.trace("Update acs cfg response : url={}, response={}", url, response);
            // Runs only when the PUT did not throw; the status body is logged and not inspected.
            configDTO.markLastComm();
        } catch (HttpClientErrorException e) {
            log.error("Update acs cfg error : commInfo={}, response={}",
                configDTO.getCommInfo(),
                e.getResponseBodyAsString(),
                e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                updateAcsCfg(configDTO, acsCfgWrapperDTO, ++attempt);
            }
        } catch (Exception e) {
            log.error("Update acs cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                updateAcsCfg(configDTO, acsCfgWrapperDTO, ++attempt);
            }
        }
    }

    /**
     * readerNo fills the path template and format=json is appended. The reply maps into
     * MaskDetectionCfgDTO, and a null body gives empty.
     */
    private Optional<MaskDetectionCfgDTO> getMaskDetectionCfg(ConfigRequestDTO configDTO, Integer readerNo, int attempt) {
        log.debug("Request to get mask detection cfg : commInfo={}, readerNo={}, attempt={}", configDTO.getCommInfo(), readerNo, attempt);

        try {
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getMaskDetectionCfg())
                .queryParams(defaultJsonFormatQueryParams)
                .build(readerNo)
                .toString();
            log.trace("Get mask detection cfg : url={}", url);
            ResponseEntity<MaskDetectionCfgDTO> response = configDTO.getRestTemplate().exchange(
                url,
                HttpMethod.GET,
                null,
                MaskDetectionCfgDTO.class);
            log.trace("Get mask detection cfg response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return Optional.ofNullable(response.getBody());
        } catch (HttpClientErrorException e) {
            log.error("Get mask detection cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getMaskDetectionCfg(configDTO, readerNo, ++attempt);
            }
        } catch (Exception e) {
            log.error("Get mask detection cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getMaskDetectionCfg(configDTO, readerNo, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * Same shape as the mask detection read: readerNo fills the path, format=json is appended, and
     * the reply maps into CardReaderCfgWrapper.
     */
    private Optional<CardReaderCfgWrapper> getCardReaderCfg(ConfigRequestDTO configDTO, Integer readerNo, int attempt) {
        log.debug("Request to get card reader cfg : commInfo={}, readerNo={}, attempt={}", configDTO.getCommInfo(), readerNo, attempt);

        try {
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getCardReaderCfg())
                .queryParams(defaultJsonFormatQueryParams)
                .build(readerNo)
                .toString();
            log.trace("Get card reader cfg : url={}", url);
            ResponseEntity<CardReaderCfgWrapper> response = configDTO.getRestTemplate().exchange(
                url,
                HttpMethod.GET,
                null,
                CardReaderCfgWrapper.class);
            log.trace("Get card reader cfg response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return Optional.ofNullable(response.getBody());
        } catch (HttpClientErrorException e) {
            log.error("Get card reader cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getCardReaderCfg(configDTO, readerNo, ++attempt);
            }
        } catch (Exception e) {
            log.error("Get card reader cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getCardReaderCfg(configDTO, readerNo, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * Single-attempt PUT of a card reader wrapper as JSON. Unlike the other helpers it takes no
     * attempt argument and never sleeps or retries. Any failure is logged and returned as empty.
     */
    private Optional<CardReaderCfgWrapper> updateCardCreaderCfg(ConfigRequestDTO configDTO, Integer cardReaderNo, CardReaderCfgWrapper wrapper) {
        log.debug("Request to update card reader cfg : commInfo={}, cardReaderNo={}, wrapper={}", configDTO.getCommInfo(), cardReaderNo, wrapper);

        try {
            // The explicit queryParam produces the same format=json query that
            // defaultJsonFormatQueryParams adds elsewhere.
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getCardReaderCfg())
                .queryParam("format", "json")
                .build(cardReaderNo)
                .toString();
            final var httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            var body = objectMapper.writeValueAsString(wrapper);
            HttpEntity<String> httpEntity = new HttpEntity<>(body, httpHeaders);
            log.trace("Update card reader cfg : url={}, body={}", url, body);
            ResponseEntity<HikvisionResponseStatus> response = configDTO.getRestTemplate().exchange(
                url,
                HttpMethod.PUT,
                httpEntity,
                HikvisionResponseStatus.class);
            log.trace("Update card reader cfg response : url={}, response={}", url, response);
            // Returns the wrapper that was sent. This helper does not call markLastComm, even on
            // success.
            return Optional.ofNullable(wrapper);
        } catch (HttpClientErrorException e) {
            log.error("Update card reader cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
        } catch (Exception e) {
            log.error("Update card reader cfg error : commInfo={}", configDTO.getCommInfo(), e);
        }
        return Optional.empty();
    }

    /**
     * Plain GET with no template variables or query parameters. The reply is mapped into
     * ChannelControllerCfgDTO by the RestTemplate's converters, and a null body gives empty.
     */
    private Optional<ChannelControllerCfgDTO> getChannelControllerCfg(ConfigRequestDTO configDTO, int attempt) {
        log.debug("Request to get channel controller cfg : commInfo={}, attempt={}", configDTO.getCommInfo(), attempt);

        try {
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getChannelControllerCfg())
                .build()
                .toString();
            log.trace("Get channel controller cfg : url={}", url);
            ResponseEntity<ChannelControllerCfgDTO> response = configDTO.getRestTemplate().exchange(
                url,
                HttpMethod.GET,
                null,
                ChannelControllerCfgDTO.class);
            log.trace("Get channel controller cfg response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return Optional.ofNullable(response.getBody());
        } catch (HttpClientErrorException e) {
            log.error("Get channel controller cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getChannelControllerCfg(configDTO, ++attempt);
            }
        } catch (Exception e) {
            log.error("Get channel controll cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getChannelControllerCfg(configDTO, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * Writes the whole edited object as XML to the same path it was read from, and returns that
     * object on success. It retries with the same sleep-and-recurse pattern.
     */
    private Optional<ChannelControllerCfgDTO> updateChannelControllerCfg(ConfigRequestDTO configDTO, ChannelControllerCfgDTO channelControllerCfgDTO, int attempt) {
        log.debug("Request to update channel controller cfg : commInfo={}, channelControllerCfgDTO={}, attempt={}", configDTO.getCommInfo(), channelControllerCfgDTO, attempt);

        try {
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getChannelControllerCfg())
                .build()
                .toString();
            final var httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            var body = xmlMapperWithDeclaration.writeValueAsString(channelControllerCfgDTO);
            log.trace("Set channel controller cfg : url={}, body={}", url, body);
            HttpEntity<String> httpEntity = new HttpEntity<>(body, httpHeaders);
            ResponseEntity<HikvisionResponseStatus> response = configDTO.getRestTemplate().exchange(
                    url,
                    HttpMethod.PUT,
                    httpEntity,
                    HikvisionResponseStatus.class);
            log.trace("Set channel controller cfg response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return Optional.ofNullable(channelControllerCfgDTO);
        } catch (HttpClientErrorException e) {
            log.error("Set channel controller cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return updateChannelControllerCfg(configDTO, channelControllerCfgDTO, ++attempt);
            }
        } catch (Exception e) {
            log.error("Set channel controller cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return updateChannelControllerCfg(configDTO, channelControllerCfgDTO, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * url is declared before the try so both error logs can include it. It stays null if building
     * the URL itself threw.
     */
    private Optional<DoorParamCfgDTO> getDoorParamCfg(ConfigRequestDTO configDTO, Integer doorId, int attempt) {
        log.debug("Request to get door param cfg : commInfo={}, doorId={}, attempt={}", configDTO.getCommInfo(), doorId, attempt);

        String url = null;
        try {
            url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getDoorParamCfg())
                .build(doorId)
                .toString();
            log.trace("Get door param cfg : url={}", url);
            ResponseEntity<DoorParamCfgDTO> response = configDTO.getRestTemplate().exchange(
                    url,
                    HttpMethod.GET,
                    null,
                    DoorParamCfgDTO.class);
            log.trace("Get door param cfg response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return Optional.ofNullable(response.getBody());
        } catch (HttpClientErrorException e) {
            log.error("Get door param cfg error : attempt={}, url={}, commInfo={}, response={}",
                    attempt,
                    url,
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                // Each retry rebuilds the URL from configDTO, so a change to the controller
                // address between attempts would take effect.
                return getDoorParamCfg(configDTO, doorId, ++attempt);
            }
        } catch (Exception e) {
            log.error("Get door param cfg error : attempt={}, url={}, commInfo={}", attempt, url, configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getDoorParamCfg(configDTO, doorId, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * PUTs door parameters as XML, with doorId in the path, and returns the DTO that was sent. Its
     * callers ignore the result and re-read the door instead.
     */
    private Optional<DoorParamCfgUpdateDTO> updateDoorParamCfg(ConfigRequestDTO configDTO, Integer doorId, DoorParamCfgUpdateDTO doorParamCfgDTO, int attempt) {
        log.debug("Request to update door param cfg : commInfo={}, doorId={}, doorParamCfgDTO={}, attempt={}", configDTO.getCommInfo(), doorId, doorParamCfgDTO, attempt);

        String url = null;
        try {
            url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getDoorParamCfg())
                .build(doorId)
                .toString();
            HttpHeaders httpHeaders = new HttpHeaders();
            // The Content-Type header is set by hand so it carries charset=UTF-8; setContentType
            // with the constant alone would leave the charset out.
            httpHeaders.add("Content-Type", String.format("%s; %s", MediaType.APPLICATION_FORM_URLENCODED_VALUE, "charset=UTF-8"));

            // Device expects a double-quoted XML declaration and no empty default namespace
            var body = xmlMapperWithDeclaration.writeValueAsString(doorParamCfgDTO)
                .replace("<?xml version='1.0' encoding='UTF-8'?>", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .replace(" xmlns=\"\"", "");
            // Logged after the rewrite, so the trace shows the exact text sent. If the mapper
            // output lacks either target string, replace leaves the text as it is, and the body is
            // still sent.
            log.trace("Set door param cfg new : url={}, body={}", url, body);
            HttpEntity<String> httpEntity = new HttpEntity<>(body, httpHeaders);
            ResponseEntity<HikvisionResponseStatus> response = configDTO.getRestTemplate().exchange(
                    url,
                    HttpMethod.PUT,
                    httpEntity,
                    HikvisionResponseStatus.class);
            log.trace("Set door param cfg response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return Optional.ofNullable(doorParamCfgDTO);
        } catch (HttpClientErrorException e) {
            log.error("Set door param cfg error : attempt={}, url={}, commInfo={}, response={}",
                    attempt,
                    url,
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return updateDoorParamCfg(configDTO, doorId, doorParamCfgDTO, ++attempt);
            }
        } catch (Exception e) {
            log.error("Set door param cfg error : attempt={}, url={}, commInfo={}",
                    attempt,
                    url,
                    configDTO.getCommInfo(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return updateDoorParamCfg(configDTO, doorId, doorParamCfgDTO, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the remote check config as raw, unparsed JSON text, with format=json appended and
     * the same retry pattern.
     */
    private Optional<String> getRemoteCheckCfg(ConfigRequestDTO configDTO, int attempt) {
        log.debug("Request to get remote check cfg : commInfo={}, attempt={}", configDTO.getCommInfo(), attempt);

        try {
            final var url = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(appProperties.getHikvision().getEndpoint().getRemoteCheckCfg())
                .queryParams(defaultJsonFormatQueryParams)
                .build()
                .toString();
            log.trace("Get remote check cfg : url={}", url);
            ResponseEntity<String> response = configDTO.getRestTemplate().exchange(
                    url,
                    HttpMethod.GET,
                    null,
                    String.class);
            log.trace("Get remote check cfg response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return Optional.ofNullable(response.getBody());
        } catch (HttpClientErrorException e) {
            log.error("Get remote check cfg error : commInfo={}, response={}",
                    configDTO.getCommInfo(),
                    e.getResponseBodyAsString(),
                    e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getRemoteCheckCfg(configDTO, ++attempt);
            }
        } catch (Exception e) {
            log.error("Get remote check cfg error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return getRemoteCheckCfg(configDTO, ++attempt);
            }
        }
        return Optional.empty();
    }

    /**
     * Probes an endpoint with a GET. Any exchange that does not throw gives enabled=true with the
     * parsed body, even when that body is null. Only after every retry fails does it return
     * enabled=false with a null response.
     */
    protected <T> CapabiltiesDTO<T> findCapabilities(ConfigRequestDTO configDTO, int attempt, String path, Supplier<MultiValueMap<String, String>> queryParamsSupplier, Class<T> entityClazz, Object...uriVariables) {
        try {
            UriComponentsBuilder urlBuilder = UriComponentsBuilder
                .newInstance()
                .scheme(configDTO.getControllerScheme())
                .host(configDTO.getControllerHost())
                .port(configDTO.getControllerPort())
                .path(path);
            // The supplier may be null or may return null; in either case no query is added.
            // Callers pass a lambda that returns the shared format=json map.
            if (queryParamsSupplier != null) {
                var queryParams = queryParamsSupplier.get();
                if (queryParams != null) {
                    urlBuilder = urlBuilder.queryParams(queryParams);
                }
            }
            String url = null;
            // A call with no trailing arguments still passes an empty array, not null, so this
            // branch also covers those calls. The else branch runs only when null is passed
            // explicitly.
            if (uriVariables != null) {
                url = urlBuilder.build(uriVariables).toString();
            } else {
                url = urlBuilder.build().toString();
            }
            log.trace("Check capability : url={}, attempt={}", url, attempt);
            ResponseEntity<T> response = configDTO.getRestTemplate().exchange(
                    url,
                    HttpMethod.GET,
                    null,
                    entityClazz);
            log.trace("Check capability response : url={}, response={}", url, response);
            configDTO.markLastComm();
            return new CapabiltiesDTO<>(true, response.getBody());
        } catch (HttpClientErrorException.NotFound e) {
            // A 404 is logged as a warning but is retried like any other failure. An unsupported
            // feature therefore costs the full retry count and its sleeps before the stage is
            // skipped.
            log.warn("Capability not supported : path={}, commInfo={}, response={}", path, configDTO.getCommInfo(), e.getResponseBodyAsString());
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return findCapabilities(configDTO, ++attempt, path, queryParamsSupplier, entityClazz, uriVariables);
            }
        } catch (Exception e) {
            // Every other exception, including other 4xx, 5xx and body parse errors, is logged as
            // an error and retried the same way.
            log.error("Capability check error : commInfo={}", configDTO.getCommInfo(), e);
            if (attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return findCapabilities(configDTO, ++attempt, path, queryParamsSupplier, entityClazz, uriVariables);
            }
        }
        // Only the last allowed attempt reaches here; the disabled result makes configureBarrier
        // skip the stage.
        return new CapabiltiesDTO<>(false, null);
    }

}
