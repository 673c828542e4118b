/*
 * The callback multicaster is a bean under its own name, beside the context's standard
 * multicaster. Only code that multicasts through this bean reaches
 * EventNotificationExecutorHandler.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import br.com.britetia.integration.barrier.hikvision.module.service.event.executor.EventNotificationExecutorHandler;

import org.springframework.cloud.context.restart.RestartEndpoint;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Switches on the async event listeners and the scheduled tasks, and provides the multicaster that
 * hands device callbacks to their executors and the endpoint that restarts the context.
 */
@Configuration
@EnableAsync
@EnableScheduling
public class AsyncConfiguration {

	/**
	 * Callbacks of one device are handled in the order they arrive, on the request's thread.
	 */
	@Bean
	ApplicationEventMulticaster applicationEventMulticasterForCallbacks(EventNotificationExecutorHandler handler) {
		// No task executor is set, so multicastEvent calls the handler synchronously and returns
		// only after it finishes; the ordering per device depends on that.
		final SimpleApplicationEventMulticaster multicaster = new SimpleApplicationEventMulticaster();
		// The handler is registered directly, instead of through the context's listener lookup.
		multicaster.addApplicationListener(handler);
		return multicaster;
	}

	@Bean
	RestartEndpoint restartEndpoint() {
		return new RestartEndpoint();
	}

}
