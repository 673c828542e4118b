/*
 * Keeps a static registry of controller channel configs keyed by CommInfo, tests each channel's
 * HTTP connection and reports the outcome. A login call with a config set tests the configs one
 * after another, stores each, drops registry entries not in the set and builds a
 * ConfigResponseDTO. The SetConfigRequestEvent handler then publishes that response through
 * EventPublisherService. The static lookups let RemoteCheckService find a channel by controller
 * id. Both login methods synchronize on the instance, while reads go straight to the
 * ConcurrentHashMap and can see a login half applied.
 */
package br.com.britetia.integration.barrier.hikvision.module.service;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.config.RestTemplateDigestCreator;
import br.com.britetia.integration.barrier.hikvision.module.enumerator.SourceEnum;
import br.com.britetia.integration.barrier.hikvision.module.event.ForceLoginEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SetConfigRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SetConfigResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.CommInfo;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigPayloadResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.util.UriComponentsBuilder;

@Service("loginService")
public class LoginService {

    private final static Logger log = LoggerFactory.getLogger(LoginService.class);

    /**
     * Static, so other services can look channels up without a bean reference. Holds one entry per
     * CommInfo and is rebuilt on every login call; logins run one at a time.
     */
    private static final Map<CommInfo, ConfigRequestDTO> channelMap = new ConcurrentHashMap<>();

    private final RestTemplateDigestCreator restTemplateDigestCreator;

    private final EventPublisherService eventPublisherService;

    private final ApplicationProperties applicationProperties;

    public LoginService(RestTemplateDigestCreator restTemplateDigestCreator,
            EventPublisherService eventPublisherService,
            ApplicationProperties applicationProperties) {
        this.restTemplateDigestCreator = restTemplateDigestCreator;
        this.eventPublisherService = eventPublisherService;
        this.applicationProperties = applicationProperties;
    }

    /**
     * Returns a fresh map holding only active configs; the values are the registry's own objects,
     * so changing one changes the registered config.
     */
    public static Map<CommInfo, ConfigRequestDTO> getChannelMap() {
        return getChannelMap(true);
    }

    /**
     * Searches every config, active or not. A null local IP counts as empty text, so it only
     * matches an empty argument, and a null argument matches nothing. With several matches, the
     * one returned follows the map's iteration order, which the code does not fix.
     */
    public static Optional<ConfigRequestDTO> getChannelMapByLocalIPAddress(String localIpAddress) {
        return getChannelMap(false)
                .entrySet()
                .stream()
                .filter(es -> Strings.nullToEmpty(es.getKey().getLocalIPAddress()).equals(localIpAddress))
                .map(es -> es.getValue())
                .findFirst();
    }

    /**
     * Inactive configs are included, so callers such as RemoteCheckService check isActive
     * themselves.
     */
    public static Optional<ConfigRequestDTO> getChannelMapByControllerId(Integer controllerId) {
        return getChannelMap(false)
                .entrySet()
                .stream()
                .filter(es -> es.getValue().getControllerId().equals(controllerId))
                .map(es -> es.getValue())
                .findFirst();
    }

    public static Map<CommInfo, ConfigRequestDTO> getAllChannelMap() {
        return getChannelMap(false);
    }

    /**
     * Rebuilds the map from the registry's values, keyed by each value's own getCommInfo();
     * Collectors.toMap throws IllegalStateException if two values report the same CommInfo.
     */
    private static Map<CommInfo, ConfigRequestDTO> getChannelMap(boolean onlyActives) {
        return channelMap.values()
                .parallelStream()
                .filter(x -> !onlyActives || x.isActive())
                .collect(Collectors.toMap(ConfigRequestDTO::getCommInfo, Function.identity()))
                ;
    }

    /**
     * Re-runs login on every registered config, inactive ones included, passing the registry's own
     * contents as the set.
     */
    public synchronized void login() {
        login(getAllChannelMap()
                .values()
                .stream()
                .collect(Collectors.toSet())
        );
    }

    /**
     * A forced login re-tests the registry but publishes no response event, unlike the
     * SetConfigRequestEvent handler.
     */
    public void handler(ForceLoginEvent event) {
        log.warn("Force login event trigged");
        login();
    }

    public void handler(SetConfigRequestEvent event) {
        final var configDTOSet = event.getConfigs();

        // The response exists only after every config has been tested, retries and pauses
        // included, so publishing waits for the slowest channel.
        final var configResponseDTO = login(configDTOSet);

        eventPublisherService.post(new SetConfigResponseEvent(this, configResponseDTO));
    }

    /**
     * Makes the registry match the given set. Each config is tested and then put under its
     * CommInfo, replacing any earlier config for that key together with its cached RestTemplate
     * and state. Afterwards every entry whose key matches no config in the set is removed. An
     * empty set clears the registry and returns success false.
     */
    public synchronized ConfigResponseDTO login(final Set<ConfigRequestDTO> configDTO) {
        var listConfigPayloadResponse = new ArrayList<ConfigPayloadResponseDTO>();

        configDTO.forEach(config -> {
            listConfigPayloadResponse.add(testConnection(config));
            // Putting after the test means a lookup during the test still finds the previous
            // config for this CommInfo.
            channelMap.put(config.getCommInfo(), config);
        });

        //delete config itens
        channelMap.entrySet()
                .removeIf(entry-> configDTO.stream()
                        .noneMatch(cf->cf.getCommInfo().equals(entry.getKey())));

        ConfigResponseDTO configResponseDTO;

        // Success is true only when the list is non-empty and every status equals 1. A single
        // entry with any other status makes the whole response unsuccessful, while all payloads
        // are still returned.
        if (listConfigPayloadResponse.isEmpty() ||
                listConfigPayloadResponse.stream().anyMatch(config -> config == null || !config.getStatus().equals(1))) {
            configResponseDTO = ConfigResponseDTO.builder()
                    .success(false)
                    .payload(listConfigPayloadResponse)
                    .build();
        } else {
            configResponseDTO = ConfigResponseDTO.builder()
                    .success(true)
                    .payload(listConfigPayloadResponse)
                    .build();
        }
        return configResponseDTO;
    }

    /**
     * Builds the per-channel payload for login(Set). An inactive config is reported with
     * LOGIN_ERROR and source MODULE without any request, and its loggedIn flag keeps its old
     * value.
     */
    public ConfigPayloadResponseDTO testConnection(final ConfigRequestDTO configDTO) {
        if(!configDTO.isActive()){
            return ConfigPayloadResponseDTO.builder()
                    .channelId(configDTO.getChannelId())
                    .controllerUrl(configDTO.getControllerUrl())
                    .controllerPort(configDTO.getControllerPort())
                    .name(configDTO.getDescription())
                    .status(Constants.LOGIN_ERROR)
                    .source(SourceEnum.MODULE.name())
                    .build();
        }
        boolean loggedIn = false;

        ConfigPayloadResponseDTO configPayloadResponseDTO = null;

        var restTemplate = configDTO.getRestTemplate();

        if (restTemplate == null) {
            // The digest RestTemplate is created on first use and cached on the config. A later
            // call with the same config object, as from login(), reuses the credentials it was
            // first built with.
            restTemplate = restTemplateDigestCreator
                    .create(
                            configDTO.getControllerScheme(),
                            configDTO.getControllerHost(),
                            configDTO.getControllerPort(),
                            configDTO.getControllerLogin(),
                            configDTO.getControllerPassword());
            configDTO.setRestTemplate(restTemplate);
        }

        // Retries happen inside this call, so it can block for several TIME_TO_SLEEP pauses before
        // returning.
        loggedIn = testConnection(configDTO, Constants.INITIAL_ATTEMPY);

        configDTO.setLoggedIn(loggedIn);

        if (loggedIn) {
            configPayloadResponseDTO = ConfigPayloadResponseDTO.builder().channelId(configDTO.getChannelId())
                    .controllerUrl(configDTO.getControllerUrl())
                    .controllerPort(configDTO.getControllerPort())
                    .name(configDTO.getDescription())
                    .status(Constants.OK)
                    .source(SourceEnum.HIKVISION_BARRIER.name())
                    .build();
        }

        // Reached whenever the device test failed, giving the same LOGIN_ERROR and MODULE source
        // as an inactive config.
        if (configPayloadResponseDTO == null) {
            configPayloadResponseDTO = ConfigPayloadResponseDTO.builder()
                    .channelId(configDTO.getChannelId())
                    .controllerUrl(configDTO.getControllerUrl())
                    .controllerPort(configDTO.getControllerPort())
                    .name(configDTO.getDescription())
                    .source(SourceEnum.MODULE.name())
                    .status(Constants.LOGIN_ERROR)
                    .build();
        }

        return configPayloadResponseDTO;
    }

    /**
     * Makes a GET to the configured device-info path. Attempt 0 gives three tries with two
     * HikvisionHelper.sleep(Constants.TIME_TO_SLEEP) pauses: attempts 0 and 1 retry, and the third failure logs and
     * returns false.
     */
    public boolean testConnection(final ConfigRequestDTO configDTO, int attempt) {
        // Declared outside the try so the catch blocks can log it; it stays null if building the
        // URL throws.
        String url = null;
        try {
            url = UriComponentsBuilder.newInstance()
                    .scheme(configDTO.getControllerScheme())
                    .host(configDTO.getControllerHost())
                    .port(configDTO.getControllerPort())
                    .path(applicationProperties.getHikvision().getEndpoint().getDeviceInfo())
                    .build()
                    .toString();

            log.trace("Test connection : url={}", url);

            // Any answer that does not throw counts as success; the body is not checked.
            // HttpClientErrorException covers 4xx answers, while server errors and I/O failures
            // reach the general catch.
            ResponseEntity<String> response = configDTO.getRestTemplate().exchange(url, HttpMethod.GET, null, String.class);

            log.trace("Test connection response : url={}, response={}", url, response);

            configDTO.setLoggedIn(true);
            configDTO.markLastComm();

            return true;
        } catch (HttpClientErrorException e) {
            // The counter is incremented before the comparison, so a call starting at attempt a
            // makes MAX_ATTEMPTS - a requests, at least one, with a pause before each retry. For
            // example, a = 1 and MAX_ATTEMPTS = 4 give three requests and two pauses. Only the
            // innermost failing call logs; the outer calls return its result. When reached from
            // login, the pauses run while the service monitor is held, delaying other logins.
            if (++attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return testConnection(configDTO, attempt);
            }
            log.error("Test connection failed : url={}, statusCode={}, response={}", url, e.getStatusCode(), e.getResponseBodyAsString(), e);
        } catch (Exception e) {
            // Same retry rule for every other exception, including a missing RestTemplate when
            // this overload is called directly.
            if (++attempt < Constants.MAX_ATTEMPTS) {
                HikvisionHelper.sleep(Constants.TIME_TO_SLEEP);
                return testConnection(configDTO, attempt);
            }
            log.error("Test connection failed : url={}", url, e);
        }

        // The flag is cleared only after the last attempt; failures before a retry leave it as it
        // was.
        configDTO.setLoggedIn(false);

        return false;
    }

}
