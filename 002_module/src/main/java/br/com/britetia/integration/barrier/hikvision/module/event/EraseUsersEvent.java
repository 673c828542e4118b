/*
 * Spring application event that carries a controller id and, optionally, a transaction id and a
 * module source string; unknown JSON properties are ignored when it is read.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EraseUsersEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	
	private final Integer controllerId;
	private final String txId;
	private final String moduleSource;

	/**
	 * Short form that leaves txId and moduleSource null, so any code reading those getters must
	 * handle null.
	 */
	public EraseUsersEvent(Integer controllerId, Object source) {
		super(source);
		this.controllerId = controllerId;
		txId = null;
		moduleSource = null;
	}
	
	/**
	 * Unlike most events here, the source argument comes last in both constructors.
	 */
	public EraseUsersEvent(Integer controllerId, String txId, String moduleSource, Object source) {
		super(source);
		this.controllerId = controllerId;
		this.txId = txId;
		this.moduleSource = moduleSource;
	}
}
