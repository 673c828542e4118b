/*
 * A Spring application event that carries a photo-check request DTO from the publishing source to
 * its listeners. The DTO is fixed at construction and cannot be replaced.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.PhotoCheckRequestDTO;

import org.springframework.context.ApplicationEvent;

public class PhotoCheckRequestEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    private final PhotoCheckRequestDTO dto;

    public PhotoCheckRequestEvent(Object source, PhotoCheckRequestDTO dto) {
        super(source);
        this.dto = dto;
    }

    @Override
    public String toString()
    {
        // Prints only the DTO, leaving out the source and the timestamp.
        return "PhotoCheckRequestEvent(dto=" + this.getDto() + ")";
    }

    public PhotoCheckRequestDTO getDto()
    {
        return this.dto;
    }
    
}
