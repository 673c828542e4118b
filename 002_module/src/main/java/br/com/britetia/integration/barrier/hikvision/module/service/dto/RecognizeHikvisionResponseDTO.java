/*
 * Recognition result holding the matched person, whether the door may open, and an error code,
 * with a getter and setter for each and a toString.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

public class RecognizeHikvisionResponseDTO {

	private RecognizeHikvisionPersonResponseDTO person;
	/**
	 * This primitive flag reads false until set, while error, an Integer, stays null until set.
	 */
	private boolean can_door_open;
	private Integer error;

	public RecognizeHikvisionPersonResponseDTO getPerson() {
		return person;
	}

	public boolean isCan_door_open() {
		return can_door_open;
	}

	public Integer getError() {
		return error;
	}

	public void setPerson(final RecognizeHikvisionPersonResponseDTO person) {
		this.person = person;
	}

	public void setCan_door_open(final boolean can_door_open) {
		this.can_door_open = can_door_open;
	}

	public void setError(final Integer error) {
		this.error = error;
	}

	@Override
	public String toString() {
		// The person part prints through that object's own toString.
		return "RecognizeHikvisionResponseDTO(person=" + getPerson() + ", can_door_open=" + isCan_door_open()
				+ ", error=" + getError() + ")";
	}

}
