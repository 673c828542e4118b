/*
 * Maps the terminal identity settings to and from XML through Jackson's XML module, with
 * "IdentityTerminal" as the root element name in a fixed namespace. The version is an attribute of
 * that root, and every other setting is a child element named after its property. Each value is
 * kept as raw text, and nothing checks it or converts it to a type. Lombok builds equals, hashCode
 * and toString from all ten fields, so two instances are equal only when every setting matches.
 * Jackson builds instances through the implicit no-argument constructor and fills them via the
 * setters.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@JacksonXmlRootElement(localName = "IdentityTerminal", namespace = "http://www.isapi.org/ver20/XMLSchema")
public class IdentityTerminalCfgDTO {
    /**
     * Because this is an attribute, the version is written as, for example, version="2.0" on the
     * root tag instead of as a nested element.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String version;
    /**
     * Any setting missing from the incoming XML stays null, and so can't be told apart from an
     * explicit empty value only by checking for null.
     */
    private String terminalMode;
    private String twoDimensionCode;
    private String blackListCheck;
    private String idCardCheckCenter;
    private String faceAlgorithm;
    private String readInfoOfCard;
    private String workMode;
    private String readCardRule;
    private String showMode;

    public String getVersion() {
        return this.version;
    }

    public String getTerminalMode() {
        return this.terminalMode;
    }

    public String getTwoDimensionCode() {
        return this.twoDimensionCode;
    }

    public String getBlackListCheck() {
        return this.blackListCheck;
    }

    public String getIdCardCheckCenter() {
        return this.idCardCheckCenter;
    }

    public String getFaceAlgorithm() {
        return this.faceAlgorithm;
    }

    public String getReadInfoOfCard() {
        return this.readInfoOfCard;
    }

    public String getWorkMode() {
        return this.workMode;
    }

    public String getReadCardRule() {
        return this.readCardRule;
    }

    public String getShowMode() {
        return this.showMode;
    }

    /**
     * The attribute flag is repeated on the setter, so reading XML also takes the version from the
     * root attribute rather than from a child element.
     */
    @JacksonXmlProperty(isAttribute = true)
    public void setVersion(final String version) {
        this.version = version;
    }

    public void setTerminalMode(final String terminalMode) {
        this.terminalMode = terminalMode;
    }

    public void setTwoDimensionCode(final String twoDimensionCode) {
        this.twoDimensionCode = twoDimensionCode;
    }

    public void setBlackListCheck(final String blackListCheck) {
        this.blackListCheck = blackListCheck;
    }

    public void setIdCardCheckCenter(final String idCardCheckCenter) {
        this.idCardCheckCenter = idCardCheckCenter;
    }

    public void setFaceAlgorithm(final String faceAlgorithm) {
        this.faceAlgorithm = faceAlgorithm;
    }

    public void setReadInfoOfCard(final String readInfoOfCard) {
        this.readInfoOfCard = readInfoOfCard;
    }

    public void setWorkMode(final String workMode) {
        this.workMode = workMode;
    }

    public void setReadCardRule(final String readCardRule) {
        this.readCardRule = readCardRule;
    }

    public void setShowMode(final String showMode) {
        this.showMode = showMode;
    }
}
