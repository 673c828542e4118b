/*
 * Periodically re-tests connections to the barriers and reconfigures those that answer. Each run
 * walks the channel map in LoginService and selects active channels that are either not logged in
 * or whose last communication has expired. It calls testConnection, which updates the config's
 * login state. A response with status OK then triggers configureBarrier for that channel.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.task;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.service.LoginService;
import br.com.britetia.integration.barrier.hikvision.module.service.client.SystemConfigServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigPayloadResponseDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Checks the connection between the module and the barrier.
 */
@Service
public class TestConnectionTask {

    private static final Logger log = LoggerFactory.getLogger(TestConnectionTask.class);

    private final LoginService loginService;

    private final SystemConfigServiceClient systemConfigServiceClient;

    public TestConnectionTask(LoginService loginService, SystemConfigServiceClient systemConfigServiceClient) {
        this.loginService = loginService;
        this.systemConfigServiceClient = systemConfigServiceClient;
    }

    /**
     * Default 31000 ms for both the first run and the gap between runs.
     */
    @Scheduled(initialDelayString = "${application.task.login-auth-check-in-millis:31000}", fixedDelayString = "${application.task.login-auth-check-in-millis:31000}")
    public void testConnectionTask() {
        log.trace("Running connection test scheduled task");

        LoginService.getAllChannelMap()
            .values()
            .stream()
            .filter(config -> config.isActive() && (!config.isLoggedIn() || config.isLastCommExpired()))
            .forEach(config -> {
                ConfigPayloadResponseDTO resp = loginService.testConnection(config);

                // A null response or any status other than OK leaves the barrier unconfigured
                // until a later run retries it.
                if (resp != null && Constants.OK.equals(resp.getStatus())) {
                    systemConfigServiceClient.configureBarrier(config);
                }
            });
    }
}
