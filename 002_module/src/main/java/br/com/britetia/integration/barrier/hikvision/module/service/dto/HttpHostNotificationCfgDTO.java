/*
 * Models one HTTP host notification entry as XML in the ISAPI schema namespace, with Lombok
 * generating accessors and a builder so callers can assemble entries field by field in code.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@JacksonXmlRootElement(localName = "HttpHostNotification", namespace = "http://www.isapi.org/ver20/XMLSchema")
public class HttpHostNotificationCfgDTO {

    /**
     * Written as an attribute on the root element instead of as a child element, unlike every
     * other field here.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String version;

    private Integer id;

    private String url;

    private String protocolType;

    private String parameterFormatType;

    private String addressingFormatType;

    private String ipAddress;

    private Integer portNo;

    private String httpAuthenticationMethod;

}
