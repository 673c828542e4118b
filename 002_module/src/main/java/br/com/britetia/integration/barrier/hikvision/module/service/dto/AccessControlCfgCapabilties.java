/*
 * Maps the ISAPI AccessControl capabilities XML root, in its namespace, to an object whose
 * remote-check flag reads as false when absent.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@JacksonXmlRootElement(
		localName = "AccessControl",
		namespace = "http://www.isapi.org/ver20/XMLSchema"
)
public class AccessControlCfgCapabilties {

	/**
	 * Read from an attribute of the root element, not a child element.
	 */
	@JacksonXmlProperty(isAttribute = true)
	String version;
	
	Boolean isSupportRemoteCheck;

	/**
	 * Yields false for null, so a missing element counts as unsupported.
	 */
	public boolean isSupportRemoteCheck() {
		return Boolean.TRUE.equals(isSupportRemoteCheck);
	}
}
