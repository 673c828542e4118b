/*
 * Spring application event that carries one erase-users response DTO, which is read through the
 * generated getDto getter.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.EraseUsersResponseDTO;

import org.springframework.context.ApplicationEvent;

import lombok.Getter;

public class EraseUsersResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	
	@Getter
	private final EraseUsersResponseDTO dto;

	public EraseUsersResponseEvent(Object source, EraseUsersResponseDTO dto) {
		super(source);
		this.dto = dto;
	}
}
