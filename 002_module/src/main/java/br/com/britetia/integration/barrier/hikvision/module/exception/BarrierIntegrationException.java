/*
 * Zalando Problem exception that passes the message as the problem title with a null type URI. It
 * adds an entity name and a numeric error code, which are reachable only through plain getters and
 * are not put into the problem's parameters.
 */
package br.com.britetia.integration.barrier.hikvision.module.exception;

import org.zalando.problem.AbstractThrowableProblem;

public class BarrierIntegrationException extends AbstractThrowableProblem {
	
	private static final long serialVersionUID = 1L;
	
	private final String entityName;
	private final Integer errorCode;
	
	public BarrierIntegrationException(String defaultMessage, String entityName, Integer errorCode) {
		super(null, defaultMessage);
		this.entityName = entityName;
		this.errorCode = errorCode;
	}

	public String getEntityName() {
		return entityName;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

}
