/*
 * Person categories, each with a numeric code and a name; Jackson serializes each constant as its
 * name string.
 */
package br.com.britetia.integration.barrier.hikvision.module.enumerator;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CategoryEnum {
	EMPLOYEE(0, "employee"), 
	VISITOR(1, "visitor");
	
	private final Integer code;
	private final String name;

	@JsonValue
	public String getName() {
		return this.name;
	}

	public Integer getCode() {
		return this.code;
	}
	
	CategoryEnum(Integer code, String name) {
		this.code = code;
		this.name = name;
	}
	
	/**
	 * Only 1 maps to EMPLOYEE and every other number, 0 included, maps to VISITOR; a null argument
	 * throws NullPointerException when the switch unboxes it.
	 */
	public static CategoryEnum getByKeyAccessCategory(Integer category) {
		
		switch (category) {
		case 1: return EMPLOYEE;
		default: return VISITOR;
		}
	}
}
