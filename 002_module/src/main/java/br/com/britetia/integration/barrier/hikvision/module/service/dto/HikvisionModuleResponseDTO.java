/*
 * Base for module responses that tie a person's keyAccessId, kept out of JSON, to the payload
 * entries gathered for that person. The payload setter is private, so entries arrive through
 * addPayload, and isSuccess judges their statuses.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.NonNull;

@Data
public abstract class HikvisionModuleResponseDTO {

	// campo para setar o identificador da pessoa na resposta para correlacionar pessoas em requisições abstratas
	@JsonIgnore
	@NonNull
	private String keyAccessId; // keyaccess ID

	private List<PersonPayloadResponseDTO> payload;

	public HikvisionModuleResponseDTO(@NonNull String keyAccessId) {
		super();
		this.keyAccessId = keyAccessId;
	}

	private void setPayload(List<PersonPayloadResponseDTO> payload) {
		this.payload = payload;
	}

	/**
	 * Synchronized so that concurrent first calls create the list once; each call then appends
	 * every given entry.
	 */
	public synchronized void addPayload(List<PersonPayloadResponseDTO> personPayloadDTOList){
		if(this.payload==null){
			this.payload= Collections.synchronizedList(Lists.newArrayList());
		}
		this.payload.addAll(personPayloadDTOList);
	}

	/**
	 * A null or empty payload counts as success; otherwise every status must equal 0, so statuses
	 * [0, 0] give true and [0, 4] false.
	 */
	public boolean isSuccess() {
		return payload == null || payload.stream().allMatch(x -> x.getStatus().equals(0));
	}
}
