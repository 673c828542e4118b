/*
 * Carries a time mode and time zone that Jackson XML writes as a "Time" root element whose child
 * elements take the field names timeMode and timeZone.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JacksonXmlRootElement(localName = "Time")
public class SetTimeZoneDTO {
    @JacksonXmlProperty
    private String timeMode;

    @JacksonXmlProperty
    private String timeZone;
}
