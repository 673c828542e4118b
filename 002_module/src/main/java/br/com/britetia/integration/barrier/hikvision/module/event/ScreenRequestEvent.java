/*
 * A Spring application event that carries a screen request DTO from its source to its listeners.
 * The DTO is fixed at construction and cannot be replaced.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.ScreenRequestDTO;

import org.springframework.context.ApplicationEvent;

public class ScreenRequestEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    private final ScreenRequestDTO screen;

    public ScreenRequestEvent(Object source, ScreenRequestDTO screen) {
        super(source);
        this.screen = screen;
    }

    @Override
    public String toString()
    {
        // Prints only the DTO, leaving out the source and the timestamp.
        return "ScreenRequestEvent(screen=" + this.getScreen() + ")";
    }

    public ScreenRequestDTO getScreen()
    {
        return this.screen;
    }
    
}
