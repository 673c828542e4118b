package br.com.britetia.integration.barrier.hikvision.module.service;

import br.com.britetia.integration.barrier.hikvision.module.event.ForceLoginEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SetConfigRequestEvent;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Moves login work onto async threads, so whoever posts these events does not wait for the probes
 * and their retries.
 */
@Service("loginServiceListener")
public class LoginServiceListener {

    private final LoginService loginService;

    public LoginServiceListener(LoginService loginService) {
        this.loginService = loginService;
    }

    /**
     * Both handlers share LoginService's static registry; a forced login and a config request
     * arrive at the same time, and LoginService runs their logins one after the other.
     */
    @Async
    @EventListener
    public void handler(ForceLoginEvent event) {
        loginService.handler(event);
    }

    @Async
    @EventListener
    public void handler(SetConfigRequestEvent event) {
        loginService.handler(event);
    }

}
