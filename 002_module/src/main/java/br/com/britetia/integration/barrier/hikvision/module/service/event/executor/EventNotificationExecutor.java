/*
 * Contract for an executor serving one access-controller event type: the three getters name that
 * type, shouldRun decides whether it takes an event, and execute acts on it.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.event.executor;

import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;

public interface EventNotificationExecutor {

    String getEventType();

    Integer getMajorEventType();

    Integer getMinorEventType();

    default boolean shouldRun(HikvisionCallbackEvent event) {
        // Returns false for a null event or a missing access-controller event. The getters must
        // return non-null values, since equals is called on them.
        return event != null &&
            getEventType().equals(event.getEventType()) &&
            event.getAccessControllerEvent() != null &&
            getMajorEventType().equals(event.getAccessControllerEvent().getMajorEventType()) &&
            getMinorEventType().equals(event.getAccessControllerEvent().getSubEventType());
    }

    void execute(HikvisionCallbackEvent event);
}
