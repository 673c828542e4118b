/*
 * Holds a reader configuration as a mutable data object that Jackson maps to and from a structure
 * named CardReaderCfg. Lombok generates the getters, void setters, equals, hashCode, toString,
 * both constructors and a builder. The hand-written methods add a second, chainable way to set
 * fields on an instance that already exists. An instance is made either through the builder, as
 * DEFAULT is, or by constructing one and chaining the fluent setters, and each call changes only
 * the field it names.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Jackson uses this root name only when the mapper wraps or unwraps root values; with that feature
 * off, the fields appear at the top level with no CardReaderCfg wrapper.
 */
@JsonRootName(value = "CardReaderCfg")
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString(includeFieldNames = true)
public class CardReaderCfgDTO{

    /**
     * Built through the builder, so every field except the two face-recognition values, both 3,
     * stays null. This is one shared instance, so callers needing other values should build their
     * own object rather than call the fluent setters here, which change it in place.
     */
    public static final CardReaderCfgDTO DEFAULT = CardReaderCfgDTO.builder()
            .faceRecogizeTimeOut(3)
            .faceRecogizeInterval(3)
            .build();

    /**
     * Every field is a boxed type, so null means the value was not set. The declaration order is
     * also the parameter order of the generated all-argument constructor, so reordering fields
     * changes that constructor's signature.
     */
    private Boolean enable;
    private String okLedPolarity;
    private String errorLedPolarity;
    private String buzzerPolarity;
    private Integer buzzerTime;
    private Integer swipeInterval;
    private Integer independSwipeIntervals;
    private Integer pressTimeout;
    private Boolean enableFailAlarm;
    private Integer maxReadCardFailNum;
    private Boolean enableTamperCheck;
    private Integer offlineCheckTime;
    private Integer faceMatchThreshold1;
    private Integer faceMatchThresholdN;
    private Integer faceQuality;
    /**
     * The getters, setters, builder methods and, by default, the JSON property name all use this
     * field name as it stands, so renaming it changes the serialized key.
     */
    private Integer faceRecogizeTimeOut;
    private Integer faceRecogizeInterval;
    private String envirMode;
    private Boolean livingBodyDetect;
    private String liveDetLevelSet;
    private Boolean enableLiveDetAntiAttack;
    private Integer liveDetAntiAttackCntLimit;
    private Integer maskFaceMatchThresholdN;
    private Integer maskFaceMatchThreshold1;
    private Integer faceImageSensitometry;
    private String[] cardReaderFunction;
    private String cardReaderDescription;
    private String showMode;
    private Boolean enableScreenOff;
    private Integer screenOffTimeout;

    /**
     * Unlike the builder, which makes a new object, each fluent setter assigns one field on this
     * instance and returns that same instance for chaining; null is stored as given. Jackson's
     * default setter detection looks for a set prefix, so binding goes through the generated
     * setEnable, not this method.
     */
    public CardReaderCfgDTO enable(final Boolean enable) {
        this.enable = enable;
        return this;
    }

    public CardReaderCfgDTO okLedPolarity(final String okLedPolarity) {
        this.okLedPolarity = okLedPolarity;
        return this;
    }

    public CardReaderCfgDTO errorLedPolarity(final String errorLedPolarity) {
        this.errorLedPolarity = errorLedPolarity;
        return this;
    }

    public CardReaderCfgDTO buzzerPolarity(final String buzzerPolarity) {
        this.buzzerPolarity = buzzerPolarity;
        return this;
    }

    public CardReaderCfgDTO buzzerTime(final Integer buzzerTime) {
        this.buzzerTime = buzzerTime;
        return this;
    }

    public CardReaderCfgDTO swipeInterval(final Integer swipeInterval) {
        this.swipeInterval = swipeInterval;
        return this;
    }

    public CardReaderCfgDTO independSwipeIntervals(final Integer independSwipeIntervals) {
        this.independSwipeIntervals = independSwipeIntervals;
        return this;
    }

    public CardReaderCfgDTO pressTimeout(final Integer pressTimeout) {
        this.pressTimeout = pressTimeout;
        return this;
    }

    public CardReaderCfgDTO enableFailAlarm(final Boolean enableFailAlarm) {
        this.enableFailAlarm = enableFailAlarm;
        return this;
    }

    public CardReaderCfgDTO maxReadCardFailNum(final Integer maxReadCardFailNum) {
        this.maxReadCardFailNum = maxReadCardFailNum;
        return this;
    }

    public CardReaderCfgDTO enableTamperCheck(final Boolean enableTamperCheck) {
        this.enableTamperCheck = enableTamperCheck;
        return this;
    }

    public CardReaderCfgDTO offlineCheckTime(final Integer offlineCheckTime) {
        this.offlineCheckTime = offlineCheckTime;
        return this;
    }

    public CardReaderCfgDTO faceMatchThreshold1(final Integer faceMatchThreshold1) {
        this.faceMatchThreshold1 = faceMatchThreshold1;
        return this;
    }

    public CardReaderCfgDTO faceMatchThresholdN(final Integer faceMatchThresholdN) {
        this.faceMatchThresholdN = faceMatchThresholdN;
        return this;
    }

    public CardReaderCfgDTO faceQuality(final Integer faceQuality) {
        this.faceQuality = faceQuality;
        return this;
    }

    public CardReaderCfgDTO faceRecogizeTimeOut(final Integer faceRecogizeTimeOut) {
        this.faceRecogizeTimeOut = faceRecogizeTimeOut;
        return this;
    }

    public CardReaderCfgDTO faceRecogizeInterval(final Integer faceRecogizeInterval) {
        this.faceRecogizeInterval = faceRecogizeInterval;
        return this;
    }

    public CardReaderCfgDTO envirMode(final String envirMode) {
        this.envirMode = envirMode;
        return this;
    }

    public CardReaderCfgDTO livingBodyDetect(final Boolean livingBodyDetect) {
        this.livingBodyDetect = livingBodyDetect;
        return this;
    }

    public CardReaderCfgDTO liveDetLevelSet(final String liveDetLevelSet) {
        this.liveDetLevelSet = liveDetLevelSet;
        return this;
    }

    public CardReaderCfgDTO enableLiveDetAntiAttack(final Boolean enableLiveDetAntiAttack) {
        this.enableLiveDetAntiAttack = enableLiveDetAntiAttack;
        return this;
    }

    public CardReaderCfgDTO liveDetAntiAttackCntLimit(final Integer liveDetAntiAttackCntLimit) {
        this.liveDetAntiAttackCntLimit = liveDetAntiAttackCntLimit;
        return this;
    }

    public CardReaderCfgDTO maskFaceMatchThresholdN(final Integer maskFaceMatchThresholdN) {
        this.maskFaceMatchThresholdN = maskFaceMatchThresholdN;
        return this;
    }

    public CardReaderCfgDTO maskFaceMatchThreshold1(final Integer maskFaceMatchThreshold1) {
        this.maskFaceMatchThreshold1 = maskFaceMatchThreshold1;
        return this;
    }

    public CardReaderCfgDTO faceImageSensitometry(final Integer faceImageSensitometry) {
        this.faceImageSensitometry = faceImageSensitometry;
        return this;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * this object.
     */
    public CardReaderCfgDTO cardReaderFunction(final String[] cardReaderFunction) {
        this.cardReaderFunction = cardReaderFunction;
        return this;
    }

    public CardReaderCfgDTO cardReaderDescription(final String cardReaderDescription) {
        this.cardReaderDescription = cardReaderDescription;
        return this;
    }

    public CardReaderCfgDTO showMode(final String showMode) {
        this.showMode = showMode;
        return this;
    }

    public CardReaderCfgDTO enableScreenOff(final Boolean enableScreenOff) {
        this.enableScreenOff = enableScreenOff;
        return this;
    }

    /**
     * Like every fluent setter here, it does no range checking, so any value, including a negative
     * one or null, is stored unchanged.
     */
    public CardReaderCfgDTO screenOffTimeout(final Integer screenOffTimeout) {
        this.screenOffTimeout = screenOffTimeout;
        return this;
    }

}
