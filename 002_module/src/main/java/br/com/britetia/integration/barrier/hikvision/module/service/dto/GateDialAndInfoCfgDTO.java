/*
 * Maps the GateDialAndInfo XML element onto four string fields. The version field is read and
 * written as an XML attribute, and the other three are child elements. Lombok supplies the
 * getters, equality and toString, while the setters are written out by hand.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@JacksonXmlRootElement(localName = "GateDialAndInfo")
public class GateDialAndInfoCfgDTO {

    @JacksonXmlProperty(isAttribute = true)
    private String version;

    private String workMode;

    private String deviceType;

    private String remoteControllerMode;

    /**
     * The setter carries the same attribute flag as the field, so version binds as an XML
     * attribute whether Jackson goes through the field or the setter.
     */
    @JacksonXmlProperty(isAttribute = true)
    public void setVersion(String version) {
        this.version = version;
    }

    public void setWorkMode(String workMode) {
        this.workMode = workMode;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setRemoteControllerMode(String remoteControllerMode) {
        this.remoteControllerMode = remoteControllerMode;
    }

}
