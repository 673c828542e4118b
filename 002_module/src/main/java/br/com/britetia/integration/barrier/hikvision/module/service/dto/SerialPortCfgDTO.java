/*
 * Binds one ISAPI SerialPort XML element, in the ver20 schema namespace, to typed fields through
 * Jackson XML; each field without an annotation maps to a child element of the same name, and
 * @Data supplies accessors, equals and hashCode.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "SerialPort", namespace = "http://www.isapi.org/ver20/XMLSchema")
public class SerialPortCfgDTO {

    /**
     * Read and written as an attribute of the root element, not as a child element.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String version;

    private Integer id;

    private Boolean enabled;

    private String serialPortType;

    private Integer baudRate;

    private Integer dataBits;

    private String parityType;

    private Integer stopBits;

    private String mode;

    private String deviceModel;

    private String deviceSoftwareVersion;

}
