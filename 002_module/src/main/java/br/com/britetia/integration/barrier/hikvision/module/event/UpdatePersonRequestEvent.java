/*
 * Spring application event for person updates that holds a TransactionDTO whose payload is a list
 * of UpdatePersonRequestDTO. The MQTT consumer builds it from each person-update message, passing
 * its listener as the source and the parsed transaction unchanged.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.TransactionDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.UpdatePersonRequestDTO;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class UpdatePersonRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	private final TransactionDTO<List<UpdatePersonRequestDTO>> transaction;

	public UpdatePersonRequestEvent(Object source, TransactionDTO<List<UpdatePersonRequestDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
