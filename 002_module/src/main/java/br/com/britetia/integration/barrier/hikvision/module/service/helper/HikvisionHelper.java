/*
 * Holds process-wide state and a helper for device callbacks: a concurrent map of pending callback
 * events keyed first by device IP address and then by card reader number.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.helper;

import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HikvisionHelper {

    public static final Map<String, Map<Integer, HikvisionCallbackEvent>> pendingCallbacks = new ConcurrentHashMap<>();

    private HikvisionHelper() {
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers detect the interruption, because this
            // method returns early instead of throwing.
            Thread.currentThread().interrupt();
        }
    }

    public static void addPendingCallback(HikvisionCallbackEvent event) {
        // compute runs atomically per IP, so concurrent events from one device cannot both be
        // stored; reader 1 followed by reader 2 on the same IP leaves only {1: first event} until
        // the entry is removed.
        pendingCallbacks.compute(event.getIpAddress(), (ipAddr, cardReadersMap) -> {
            if (cardReadersMap == null) {
                cardReadersMap = new ConcurrentHashMap<>();
            }

            //save only the first card reader, ignores the second.
            if (cardReadersMap.isEmpty()) {
                cardReadersMap.put(event.getAccessControllerEvent().getCardReaderNo(), event);
            }

            return cardReadersMap;
        });
    }
}
