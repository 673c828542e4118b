/*
 * Spring application event that carries a transaction whose payload is a list of person-deletion
 * response DTOs; Lombok adds a toString that includes the transaction.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.DeletePersonResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.TransactionDTO;

import java.util.List;

import org.springframework.context.ApplicationEvent;

import lombok.Getter;
import lombok.ToString;

@ToString
public class DeletePersonResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and assigned once in the constructor; the getter is the only accessor, so the event
	 * itself never swaps the transaction for another.
	 */
	@Getter
	private final TransactionDTO<List<DeletePersonResponseDTO>> transaction;

	public DeletePersonResponseEvent(Object source, TransactionDTO<List<DeletePersonResponseDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
