/*
 * Maps an NTPServer XML element onto plain fields through Jackson's XML support, with Lombok
 * generating accessors, equality and toString.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "NTPServer")
public class NTPServerDTO {
    private String  id;
    private String  addressingFormatType;
    private String  ipAddress;
    private Integer portNo;
    private Integer synchronizeInterval;
}
