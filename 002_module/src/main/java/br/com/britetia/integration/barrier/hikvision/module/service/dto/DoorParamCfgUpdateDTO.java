/*
 * Written to the device as an XML DoorParam element. It has only a builder and getters, so its
 * fields are fixed once built.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Door parameters written to the device. DEFAULT holds the values used when a relay has no time.
 */
@Getter
@Builder
@ToString
@JacksonXmlRootElement(localName = "DoorParam", namespace = "http://www.isapi.org/ver20/XMLSchema")
public class DoorParamCfgUpdateDTO {

    /**
     * Sets only openDuration, 5 s, which isCurrentStatusExpired also uses for readers without door
     * settings.
     */
    public static final DoorParamCfgUpdateDTO DEFAULT = DoorParamCfgUpdateDTO.builder()
            .openDuration(5)
            .build();

    private String doorName;
    private Integer openDuration;
    private String openButtonType;
    private Integer leaderCardOpenDuration;

}
