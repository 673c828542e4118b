/*
 * Wraps the Spring multicaster bean named applicationEventMulticaster, which the qualifier picks
 * by name, so services can broadcast events without the application context. LoginService uses it
 * to publish SetConfigResponseEvent.
 */
package br.com.britetia.integration.barrier.hikvision.module.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.stereotype.Service;

/**
 * One-stop shop for all your ApplicationEvent publishing needs.
 */
@Service
public class EventPublisherService {

    private final static Logger log = LoggerFactory.getLogger(EventPublisherService.class);

    private final ApplicationEventMulticaster eventMulticaster;

    public EventPublisherService(@Qualifier("applicationEventMulticaster") ApplicationEventMulticaster eventMulticaster) {
        this.eventMulticaster = eventMulticaster;
    }

    /**
     * Dispatches the given event to all registered listeners.
     *
     * @param event Application event
     */
    public void post(final ApplicationEvent event) {
        log.trace("init method post({} event) -> {} ", event);
        // Delivery follows the multicaster's own setup; @Async listeners such as
        // SystemConfigServiceListener do their work off the caller's thread.
        eventMulticaster.multicastEvent(event);
    }

}
