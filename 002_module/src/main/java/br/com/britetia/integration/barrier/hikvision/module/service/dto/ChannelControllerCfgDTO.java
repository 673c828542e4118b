/*
 * Maps the ChannelControllerCfg XML document to and from a Java object through Jackson XML, with
 * Lombok generating accessors, equality and toString. Two chaining setters let a caller set speed
 * and memory mode in one expression.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@JacksonXmlRootElement(localName = "ChannelControllerCfg")
public class ChannelControllerCfgDTO {

    /**
     * Written as an attribute of the root element rather than as a child element; every other
     * field becomes a child element named after the field.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String version;

    private String gatePassingMode;

    private Integer openAndCloseSpeed;

    private Integer alarmSoundTime;

    private String tempUnit;

    private Boolean alarmAreaNoAuth;

    private Integer lampBoardLight;

    private String controlMode;

    private String memoryModeEnabled;

    private String freePassAuthEnabled;

    /**
     * Returns this, so calls such as new
     * ChannelControllerCfgDTO().openAndCloseSpeed(s).memoryModeEnabled(m) configure one object.
     */
    public ChannelControllerCfgDTO openAndCloseSpeed(Integer openAndCloseSpeed) {
        this.openAndCloseSpeed = openAndCloseSpeed;
        return this;
    }

    public ChannelControllerCfgDTO memoryModeEnabled(String memoryModeEnabled) {
        this.memoryModeEnabled = memoryModeEnabled;
        return this;
    }

}
