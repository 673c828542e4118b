/*
 * Dispatches each published callback event to the first executor that accepts it, and retries
 * queued callbacks. onApplicationEvent scans the injected executors, which Spring orders by their
 * @Order values, and runs the first whose shouldRun is true. A scheduled task empties
 * HikvisionHelper's pending callbacks every 300 ms and multicasts each one as a new wrapper. That
 * wrapper re-enters onApplicationEvent and is matched again.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.event.executor;

import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEventWrapper;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class EventNotificationExecutorHandler implements ApplicationListener<HikvisionCallbackEventWrapper> {

    private final List<EventNotificationExecutor> executors;
    private final ApplicationEventMulticaster applicationEventMulticaster;

    public EventNotificationExecutorHandler(
        final List<EventNotificationExecutor> executors,
        final ApplicationEventMulticaster applicationEventMulticaster
    ) {
        this.executors = executors;
        this.applicationEventMulticaster = applicationEventMulticaster;
    }

    @Override
    public void onApplicationEvent(final HikvisionCallbackEventWrapper wrapper) {
        // shouldRun is called in list order and the scan stops at the first match. Several
        // executors take their config's lock inside shouldRun, so these checks are not free of
        // side effects.
        executors.stream()
            .filter(exec -> exec.shouldRun(wrapper.getHikvisionCallbackEvent()))
            .findFirst()
            .ifPresentOrElse(
                exec -> {
                    exec.execute(wrapper.getHikvisionCallbackEvent());
                    if (wrapper.getHikvisionCallbackEvent() != null && wrapper.getHikvisionCallbackEvent().getConfig() != null) {
                        // The last-communication mark is set only after a matching executor ran,
                        // and is skipped when the event or its config is null.
                        wrapper.getHikvisionCallbackEvent().getConfig().markLastComm();
                    }
                },
                () -> log.error("Executor not found : {}", wrapper.getHikvisionCallbackEvent())
            );
    }

    /**
     * fixedDelay waits 300 ms after each run ends before starting the next, so runs of this task
     * do not overlap.
     */
    @Scheduled(fixedDelay = 300)
    private void tryExecutePendingCallbacks() {
        // The outer map is keyed by IP address and each inner map by card reader number, so there
        // is at most one pending event per reader.
        HikvisionHelper.pendingCallbacks.forEach((ipAddr, cardReadersMap) -> {
            List.copyOf(cardReadersMap.keySet()).forEach(cardReaderNo -> {
                // Removed before it is published again, so an event whose channel is still busy
                // can be queued anew.
                final HikvisionCallbackEvent event = cardReadersMap.remove(cardReaderNo);
                // remove returns null when the entry is already gone, and nothing is published for
                // it.
                if (event != null) {
                    applicationEventMulticaster.multicastEvent(
                        HikvisionCallbackEventWrapper.builder()
                            .hikvisionCallbackEvent(event)
                            .build()
                    );
                }
            });
        });
    }
}
