/*
 * Binds a SerialPortList XML document to a list of SerialPortCfgDTO entries, with version taken
 * from an attribute of the root element.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

import java.util.List;

@Data
@JacksonXmlRootElement(localName = "SerialPortList", namespace = "http://www.isapi.org/ver20/XMLSchema")
public class SerialPortCfgListDTO {

    @JacksonXmlProperty(isAttribute = true)
    private String version;

    /**
     * With useWrapping false, each SerialPort element sits directly under the root with no extra
     * nested SerialPortList element, so the wrapper localName has no effect.
     */
    @JacksonXmlElementWrapper(localName = "SerialPortList", useWrapping = false)
    @JacksonXmlProperty(localName = "SerialPort")
    private List<SerialPortCfgDTO> serialPort;

}
