/*
 * Describes the NetworkInterfaceList root element, qualified by its schema namespace, whose
 * NetworkInterface child is read into one NetworkInterfaceCfgDTO.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "NetworkInterfaceList", namespace = "http://www.isapi.org/ver20/XMLSchema")
public class NetworkInterfaceCfgListDTO {

    /**
     * The field holds one object rather than a collection.
     */
    @JacksonXmlProperty(localName = "NetworkInterface")
    private NetworkInterfaceCfgDTO networkInterface;
}
