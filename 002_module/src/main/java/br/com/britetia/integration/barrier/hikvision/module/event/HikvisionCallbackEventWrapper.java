/*
 * Wraps a callback as a Spring application event so it can be published to listeners. The callback
 * object is both the event source and the typed payload that the getter returns.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import org.springframework.context.ApplicationEvent;

public class HikvisionCallbackEventWrapper extends ApplicationEvent {
	private static final long serialVersionUID = 1L;
	private final HikvisionCallbackEvent hikvisionCallbackEvent;
	
	/**
	 * The superclass rejects a null source with IllegalArgumentException. So a callback must be
	 * passed here, and calling build on the builder without setting one fails the same way.
	 */
	public HikvisionCallbackEventWrapper(HikvisionCallbackEvent hikvisionCallbackEvent) {
		super(hikvisionCallbackEvent);
		this.hikvisionCallbackEvent = hikvisionCallbackEvent;
	}
	
	public static HikvisionCallbackEventWrapperBuilder builder() {
	    return new HikvisionCallbackEventWrapperBuilder();
	}

	public HikvisionCallbackEvent getHikvisionCallbackEvent()
    {
        return this.hikvisionCallbackEvent;
    }

    @Override
    public String toString()
    {
        return "HikvisionCallbackEventWrapper(hikvisionCallbackEvent=" + this.getHikvisionCallbackEvent() + ")";
    }

    /**
     * Holds the one callback and hands it to the constructor in build, so the same rule against
     * null applies.
     */
    public static class HikvisionCallbackEventWrapperBuilder {
        private HikvisionCallbackEvent hikvisionCallbackEvent;

        HikvisionCallbackEventWrapperBuilder() {}

        public HikvisionCallbackEventWrapperBuilder hikvisionCallbackEvent(final HikvisionCallbackEvent hikvisionCallbackEvent) {
            this.hikvisionCallbackEvent = hikvisionCallbackEvent;
            return this;
        }

        public HikvisionCallbackEventWrapper build() {
            return new HikvisionCallbackEventWrapper(this.hikvisionCallbackEvent);
        }

        @Override
        public String toString() {
            return "HikvisionCallbackEventWrapper.HikvisionCallbackEventWrapperBuilder(hikvisionCallbackEvent=" + this.hikvisionCallbackEvent + ")";
        }
    }
}
