/*
 * A Spring application event that carries a screen response DTO from its source to its listeners.
 * The DTO is fixed at construction and cannot be replaced.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.ScreenResponseDTO;

import org.springframework.context.ApplicationEvent;

public class ScreenResponseEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    private final ScreenResponseDTO screen;

    public ScreenResponseEvent(Object source, ScreenResponseDTO screen) {
        super(source);
        this.screen = screen;
    }

    @Override
    public String toString()
    {
        // Prints only the DTO, leaving out the source and the timestamp.
        return "ScreenResponseEvent(screen=" + this.getScreen() + ")";
    }

    public ScreenResponseDTO getScreen()
    {
        return this.screen;
    }
    
}
