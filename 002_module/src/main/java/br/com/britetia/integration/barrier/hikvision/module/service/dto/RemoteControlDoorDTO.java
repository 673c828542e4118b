/*
 * Holds a door remote-control request that Jackson XML writes as a RemoteControlDoor root element
 * in the ISAPI namespace, built through the Lombok builder.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@EqualsAndHashCode
@JacksonXmlRootElement(localName = "RemoteControlDoor", namespace = "http://www.isapi.org/ver20/XMLSchema")
public class RemoteControlDoorDTO {

	/**
	 * Written as an attribute of the root element, not as a child element.
	 */
	@JacksonXmlProperty(isAttribute = true)
	private String version;
	private String cmd;
	
}
