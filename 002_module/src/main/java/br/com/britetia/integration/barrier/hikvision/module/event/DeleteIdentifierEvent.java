/*
 * Spring application event that wraps one delete-identifier DTO.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.DeleteIdentifierDTO;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

@Data
public class DeleteIdentifierEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	DeleteIdentifierDTO deleteIdentifier;

	public DeleteIdentifierEvent(Object source, DeleteIdentifierDTO deleteIdentifier) {
		super(source);
		this.deleteIdentifier = deleteIdentifier;
	}
}
