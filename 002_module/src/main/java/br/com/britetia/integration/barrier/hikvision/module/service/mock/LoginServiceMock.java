/*
 * Replaces the real login check under the mock profile and reports channels as reachable without
 * contacting any device. Inactive channels get an OK response tagged with the module as source,
 * and their login state is left untouched. Active channels get an OK response tagged as the
 * barrier, echoing URL and port. They are also flagged logged in with a fresh last-communication
 * mark, which keeps the scheduled connection test from picking them again until that mark expires.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.mock;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.config.RestTemplateDigestCreator;
import br.com.britetia.integration.barrier.hikvision.module.enumerator.SourceEnum;
import br.com.britetia.integration.barrier.hikvision.module.service.EventPublisherService;
import br.com.britetia.integration.barrier.hikvision.module.service.LoginService;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigPayloadResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Used to test offline.
 */
@Primary
@Profile("mock")
@Service("loginServiceMock")
public class LoginServiceMock extends LoginService {

    public LoginServiceMock(RestTemplateDigestCreator restTemplateDigestCreator, EventPublisherService eventPublisherService, ApplicationProperties applicationProperties) {
        super(restTemplateDigestCreator, eventPublisherService, applicationProperties);
    }

    @Override
    public ConfigPayloadResponseDTO testConnection(ConfigRequestDTO configDTO) {
        if (!configDTO.isActive()) {
            return ConfigPayloadResponseDTO.builder()
                .channelId(configDTO.getChannelId())
                .name(configDTO.getDescription())
                .status(Constants.OK)
                .source(SourceEnum.MODULE.name())
                .build();
        }

        boolean loggedIn = false;

        ConfigPayloadResponseDTO configPayloadResponseDTO = ConfigPayloadResponseDTO.builder()
            .channelId(configDTO.getChannelId())
            .controllerUrl(configDTO.getControllerUrl())
            .controllerPort(configDTO.getControllerPort())
            .name(configDTO.getDescription())
            .status(Constants.OK)
            .source(SourceEnum.HIKVISION_BARRIER.name())
            .build();

        loggedIn = true;

        // These two mutations on the caller's config are what the connection-test filter reads:
        // logged in and not expired means the channel is skipped on later runs.
        configDTO.setLoggedIn(loggedIn);
        configDTO.markLastComm();

        return configPayloadResponseDTO;
    }
}
