/*
 * Spring application event carrying a TransactionDTO of UpdatePersonResponseDTO items, the
 * response counterpart of the person-update request event. The transaction reference is final and
 * stored as given, and the generated toString includes the transaction's own toString.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.TransactionDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.UpdatePersonResponseDTO;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class UpdatePersonResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	private final TransactionDTO<List<UpdatePersonResponseDTO>> transaction;

	public UpdatePersonResponseEvent(Object source, TransactionDTO<List<UpdatePersonResponseDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
