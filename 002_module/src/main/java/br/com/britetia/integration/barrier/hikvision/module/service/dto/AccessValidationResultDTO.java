package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AccessValidationResultDTO {
	
	// Base data
	Integer accessCodeType;
	Integer destinationZoneId;
	boolean autoPass;
	String direction;
	String displayText;
	String identifier;
	Integer personId;
	Integer reader;
	Integer controllerId;
	LocalDateTime eventDateTime;
	Short offset;
	String mediaType;
	String moduleSource;
	HikvisionCallbackEvent currentCallbackEvent;
	Integer timestampQR;
	
	/**
	 * Retorna a descrição do resultado da checagem (success ou failed)
	 * 
	 * @return String formatada
	 */
	public String getCheckResult() {
		return isSuccessCheckResult() ? Constants.SUCCESS_CHECK_RESULT : Constants.FAILED_CHECK_RESULT;
	}
	
	/**
	 * Indica se o resultado da checagem do acesso foi bem sucedido.
	 * 
	 * @return boolean
	 */
	public boolean isSuccessCheckResult() {
		
		// Only the performed and authorized codes count as success. A null or any other code
		// reports failed.
		return Constants.KEYACCESS_PERFORMED_ACCESS_CODE_TYPE.equals(accessCodeType) || 
				Constants.KEYACCESS_AUTHORIZED_ACCESS_CODE_TYPE.equals(accessCodeType);
	}
	
	/**
	 * This returns this so calls can be chained.
	 */
	public AccessValidationResultDTO accessCodeType(Integer accessCodeType) {
		
		this.accessCodeType = accessCodeType;
		return this;
	}
	
	public AccessValidationResultDTO currentCallbackEvent(HikvisionCallbackEvent currentCallbackEvent) {
		
		this.currentCallbackEvent = currentCallbackEvent;
		return this;
	}
	
	/**
	 * Recupera o leitor da leitura, conforme a regra:
	 * 
	 * Leitor um (entrada): leitor nº 01
	 * Demais leitores (saída): leitor nº 04
	 * 
	 * @return Integer
	 */
	@JsonIgnore
	public Integer getBarrierReader() {
		
		// Equals is called on the constant, so a null reader does not throw. Reader one maps to
		// reader 01, and every other value, including null, maps to 04.
		return Constants.KEYACCESS_READER_ONE.equals(reader) ? Constants.READER_NO_01 : Constants.READER_NO_04;
	}
	
	/**
	 * Recupera a porta da leitura: porta de entrada para o leitor um, porta de saída para os demais.
	 * 
	 * @return Integer
	 */
	@JsonIgnore
	public Integer getBarrierDoor() {
		
		// This is the same rule as getBarrierReader. A null or any reader other than one gets the
		// exit door.
		return Constants.KEYACCESS_READER_ONE.equals(reader) ? Constants.ENTRANCE_DOOR_NO : Constants.EXIT_DOOR_NO;
	}
}
