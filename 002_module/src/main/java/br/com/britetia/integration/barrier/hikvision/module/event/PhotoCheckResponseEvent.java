/*
 * A Spring application event that carries a photo-check response DTO from the publishing source to
 * its listeners. The DTO is fixed at construction and cannot be replaced.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.PhotoCheckResponseDTO;

import org.springframework.context.ApplicationEvent;

public class PhotoCheckResponseEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    private final PhotoCheckResponseDTO dto;

    public PhotoCheckResponseEvent(Object source, PhotoCheckResponseDTO dto) {
        super(source);
        this.dto = dto;
    }

    @Override
    public String toString()
    {
        // Prints only the DTO, leaving out the source and the timestamp.
        return "PhotoCheckResponseEvent(dto=" + this.getDto() + ")";
    }

    public PhotoCheckResponseDTO getDto()
    {
        return this.dto;
    }
    
}
