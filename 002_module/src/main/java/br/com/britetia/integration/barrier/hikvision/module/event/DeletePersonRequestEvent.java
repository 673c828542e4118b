/*
 * Spring application event that carries a transaction whose payload is a list of person-deletion
 * request DTOs; Lombok adds a toString that includes the transaction.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.DeletePersonRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.TransactionDTO;

import java.util.List;

import org.springframework.context.ApplicationEvent;

import lombok.Getter;
import lombok.ToString;

@ToString
public class DeletePersonRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and assigned once in the constructor; the getter is the only accessor, so the event
	 * itself never swaps the transaction for another.
	 */
	@Getter
	private final TransactionDTO<List<DeletePersonRequestDTO>> transaction;

	public DeletePersonRequestEvent(Object source, TransactionDTO<List<DeletePersonRequestDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
