/*
 * Bound from the device's JSON, with unknown fields ignored and null fields left out when it is
 * written back. The two @JsonIgnore getters derive the KeyAccess reader and the media type from
 * the raw fields, and are not serialized themselves.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Strings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The "AccessControllerEvent" part of a device callback: who passed which reader, how, and the
 * device's serial number for the event.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessControllerEvent {

    private String deviceName;
    private Integer majorEventType;
    private Integer subEventType;
    private String time;
    private String name;
    private Integer cardReaderNo;
    private String employeeNoString;
    private String cardNo;
    private Integer cardType;
    private Integer serialNo;
    private String currentVerifyMode;
    private String mask;
    private Boolean remoteCheck;
    private Boolean currentEvent;
    private Integer frontSerialNo;

    /**
     * KeyAccess numbers readers from zero: device reader 01 is reader one, any other is reader two.
     */
    @JsonIgnore
    public Integer getKeyAccessReader() {
        // Calling equals on the constant guards a null cardReaderNo, which falls to reader two;
        // the test's event on device reader 1 is reported as reader 0.
        return Constants.READER_NO_01.equals(cardReaderNo) ? Constants.KEYACCESS_READER_ONE : Constants.KEYACCESS_READER_TWO;
    }

    /**
     * A QR code verify mode is a QR code; an event that carries a card number came from a physical
     * card; anything else was a face.
     */
    @JsonIgnore
    public String getMediaType() {
        // equalsIgnoreCase accepts any spelling and a null mode, and the method returns the
        // constant, not the device's text.
        if (Constants.QRCODE_MEDIA_TYPE.equalsIgnoreCase(currentVerifyMode)) {
            return Constants.QRCODE_MEDIA_TYPE;
        }
        // An empty cardNo counts as none: the test's cardOrFace event without a card number is
        // reported as FACIAL.
        return Strings.isNullOrEmpty(cardNo) ? Constants.FACIAL_MEDIA_TYPE : Constants.PHYSICAL_CARD_MEDIA_TYPE;
    }
}
