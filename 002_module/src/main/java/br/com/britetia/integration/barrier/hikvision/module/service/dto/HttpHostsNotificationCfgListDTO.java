/*
 * Holds a list of HTTP host notification entries under an HttpHostNotificationList root element in
 * the ISAPI namespace, each entry being a HttpHostNotificationCfgDTO.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

import java.util.List;

@Data
@JacksonXmlRootElement(localName = "HttpHostNotificationList", namespace = "http://www.isapi.org/ver20/XMLSchema")
public class HttpHostsNotificationCfgListDTO {

    @JacksonXmlProperty(isAttribute = true)
    private String version;

    /**
     * Wrapping is turned off, so each entry appears as a repeated HttpHostNotification element
     * directly under the root rather than inside an extra wrapper element of the same name.
     */
    @JacksonXmlElementWrapper(localName = "HttpHostNotification", useWrapping = false)
    @JacksonXmlProperty(localName = "HttpHostNotification")
    private List<HttpHostNotificationCfgDTO> HttpHostNotification;

}
