/*
 * Spring application event that carries one access-validation result DTO; the payload is final, is
 * set once in the constructor, and is exposed through Lombok's getter and toString.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.AccessValidationResultDTO;

import org.springframework.context.ApplicationEvent;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class AccessValidationResultEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	
	private final AccessValidationResultDTO accessValidationResult;

	public AccessValidationResultEvent(Object source, AccessValidationResultDTO accessValidationResult) {
		super(source);
		this.accessValidationResult = accessValidationResult;
	}
}
