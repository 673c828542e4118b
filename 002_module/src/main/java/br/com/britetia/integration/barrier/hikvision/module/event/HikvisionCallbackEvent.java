/*
 * Holds one access-control callback sent by a device. Jackson builds it through the no-argument
 * constructor and the setters, or code builds it through the nested builder. Besides the raw
 * payload fields it carries a configuration object that never travels through JSON, so it must be
 * attached with setConfig or the builder. The derived getters turn the text in dateTime into an
 * Instant or into a UTC offset in minutes. getKeyAccessEventCode turns a device sub-event type
 * into an access code, and for a face-verification pass it also reads the attached configuration
 * and the nested access controller event to check the mask policy.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.MaskDetectionCfgDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.time.Clock;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When writing JSON, null fields are left out. When reading JSON, properties with no matching
 * setter are skipped instead of failing the whole callback.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionCallbackEvent {
    private static final Logger log = LoggerFactory.getLogger(HikvisionCallbackEvent.class);
    
    private String ipAddress;
    private Integer portNo;
    private Integer channelID;
    /**
     * The same timestamp text is parsed in two ways: by Constants.FORMAT in getInstantDateTime and
     * by ZonedDateTime's ISO parser in getInstantOffSet. Each getter works only if its own parser
     * accepts the layout.
     */
    private String dateTime;
    private Integer activePostCount;
    private String eventType;
    private String eventState;
    private String eventDescription;
    /**
     * The JSON key begins with a capital letter, so Jackson needs this explicit name to bind the
     * nested object.
     */
    @JsonProperty("AccessControllerEvent")
    private AccessControllerEvent accessControllerEvent;

    /**
     * It is marked ignored so Jackson does not write a computed instantDateTime property. A
     * ParseException is not passed on: it is logged with the device address and the raw text, and
     * the caller gets the current time instead, so a malformed timestamp turns into the moment of
     * processing.
     */
    @JsonIgnore
    public Instant getInstantDateTime() {
        try {
            Date date = Constants.FORMAT.parse(dateTime);
            Instant instant = Instant.ofEpochMilli(date.getTime());
            log.trace("stringDate {}, date {}, instant {}", dateTime, date, instant);
            return instant;
        } catch (ParseException e) {
            log.error("Get instant datetime error : ipAddress={}, dateTime={}", ipAddress, dateTime, e);
            return Instant.now(Clock.systemUTC());
        }
    }
    
    /**
     * Returns the zone offset of dateTime in whole minutes. For example, text ending in -03:00
     * gives -10800 seconds, which becomes -180. Unlike getInstantDateTime there is no fallback:
     * text the ISO parser rejects throws DateTimeParseException to the caller, and a null dateTime
     * also fails.
     */
    @JsonIgnore
    public Integer getInstantOffSet() {
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(this.dateTime);
        return zonedDateTime.getOffset().getTotalSeconds() / 60;
    }
    
    /**
     * Maps a device sub-event type to an access code. A null input, or a type that matches none of
     * the cases, gives null. A face-verification pass is first checked against the mask policy and
     * becomes the no-mask code only when that check fails; otherwise it goes on into the chain
     * below.
     */
    public Integer getKeyAccessEventCode(Integer subEventType) {
        if (subEventType != null) {
            if (subEventType.equals(Constants.MINOR_FACE_VERIFY_PASS_TYPE)) {
                // Looks up the mask settings for the card reader that produced the event. Both
                // config and accessControllerEvent must be set before a face-verification pass
                // reaches this line, or the call fails with a NullPointerException.
                MaskDetectionCfgDTO maskDetectionCfg = getConfig().getMaskDetectionCfgMap()
                        .get(getAccessControllerEvent().getCardReaderNo());
                // Access is refused for the mask only when all four conditions hold: a setting
                // exists for this reader, it is enabled, its no-mask strategy matches the
                // tips-and-not-open-door constant ignoring case, and the event reports the no-mask
                // value. Because of short-circuiting, the event's mask field is read only after
                // the first three pass.
                boolean maskNok = maskDetectionCfg != null
                        && Boolean.TRUE.equals(maskDetectionCfg.getEnable())
                        && maskDetectionCfg.getNoMaskStrategy()
                                .equalsIgnoreCase(Constants.TIPS_AND_NOT_OPEN_DOOR_MASK_STRATEGY)
                        && getAccessControllerEvent().getMask().equalsIgnoreCase(Constants.NO_USING_MASK);

                if (maskNok) {
                    return Constants.KEYACCESS_NO_MASK_ACCESS_CODE_TYPE;
                }
            }

            // The four face and card failure kinds all give the same person-not-found code.
            // Trailing, reverse access, forced access and climbing over the gate each get their
            // own code.
            if (subEventType.equals(Constants.MINOR_FACE_AUTHENTICATION_FAILED_TYPE)) {
                return Constants.KEYACCESS_PERSON_NOT_FOUND_ACCESS_CODE_TYPE;
            } else if (subEventType.equals(Constants.MINOR_FACE_RECOGNIZE_FAILED_TYPE)) {
                return Constants.KEYACCESS_PERSON_NOT_FOUND_ACCESS_CODE_TYPE;
            } else if (subEventType.equals(Constants.MINOR_CARD_NO_PERMISSION_TYPE)) {
                return Constants.KEYACCESS_PERSON_NOT_FOUND_ACCESS_CODE_TYPE;
            } else if (subEventType.equals(Constants.MINOR_CARD_NO_NOT_EXIST_TYPE)) {
                return Constants.KEYACCESS_PERSON_NOT_FOUND_ACCESS_CODE_TYPE;
            } else if (subEventType.equals(Constants.MINOR_TRAILING_TYPE)) {
                return Constants.KEYACCESS_TRAILING_ACCESS_CODE_TYPE;
            } else if (subEventType.equals(Constants.MINOR_REVERSE_ACCESS_TYPE)) {
                return Constants.KEYACCESS_REVERSE_ACCESS_CODE_TYPE;
            } else if (subEventType.equals(Constants.MINOR_FORCE_ACCESS_TYPE)) {
                return Constants.KEYACCESS_FORCE_ACCESS_CODE_TYPE;
            } else if (subEventType.equals(Constants.MINOR_CLIMBING_OVER_GATE_TYPE)) {
                return Constants.KEYACCESS_CLIMBING_OVER_GATE_ACCESS_CODE_TYPE;
            }
        }
        return null;
    }
    
    /**
     * Left out of JSON in both directions, so a deserialized event has no configuration until one
     * is set. The class's toString also leaves it out, while the builder's toString includes it.
     */
    @JsonIgnore
    private ConfigRequestDTO config;
    
    public static HikvisionCallbackEventBuilder builder() {
        return new HikvisionCallbackEventBuilder();
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public Integer getPortNo() {
        return this.portNo;
    }

    public Integer getChannelID() {
        return this.channelID;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public Integer getActivePostCount() {
        return this.activePostCount;
    }

    public String getEventType() {
        return this.eventType;
    }

    public String getEventState() {
        return this.eventState;
    }

    public String getEventDescription() {
        return this.eventDescription;
    }

    public AccessControllerEvent getAccessControllerEvent() {
        return this.accessControllerEvent;
    }

    public ConfigRequestDTO getConfig() {
        return this.config;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress=ipAddress;
    }

    public void setPortNo(final Integer portNo) {
        this.portNo=portNo;
    }

    public void setChannelID(final Integer channelID) {
        this.channelID=channelID;
    }

    public void setDateTime(final String dateTime) {
        this.dateTime=dateTime;
    }

    public void setActivePostCount(final Integer activePostCount) {
        this.activePostCount=activePostCount;
    }

    public void setEventType(final String eventType) {
        this.eventType=eventType;
    }

    public void setEventState(final String eventState) {
        this.eventState=eventState;
    }

    public void setEventDescription(final String eventDescription) {
        this.eventDescription=eventDescription;
    }

    @JsonProperty("AccessControllerEvent")
    public void setAccessControllerEvent(final AccessControllerEvent accessControllerEvent) {
        this.accessControllerEvent=accessControllerEvent;
    }

    @JsonIgnore
    public void setConfig(final ConfigRequestDTO config) {
        this.config=config;
    }

    @Override
    public String toString()
    {
        return "HikvisionCallbackEvent(ipAddress=" + this.getIpAddress() + ", portNo=" + this.getPortNo() +
               ", channelID=" + this.getChannelID() + ", dateTime=" + this.getDateTime() +
               ", activePostCount=" + this.getActivePostCount() + ", eventType=" + this.getEventType() +
               ", eventState=" + this.getEventState() + ", eventDescription=" + this.getEventDescription() +
               ", accessControllerEvent=" + this.getAccessControllerEvent() + ")";
    }

    /**
     * The all-fields constructor used by build. It stores each argument as given, with no checks
     * or defaults.
     */
    public HikvisionCallbackEvent(final String ipAddress, final Integer portNo, final Integer channelID, final String dateTime, final Integer activePostCount, final String eventType, final String eventState, final String eventDescription, final AccessControllerEvent accessControllerEvent, final ConfigRequestDTO config)
    {
        this.ipAddress=ipAddress;
        this.portNo=portNo;
        this.channelID=channelID;
        this.dateTime=dateTime;
        this.activePostCount=activePostCount;
        this.eventType=eventType;
        this.eventState=eventState;
        this.eventDescription=eventDescription;
        this.accessControllerEvent=accessControllerEvent;
        this.config=config;
    }

    /**
     * Jackson needs this constructor: it creates an empty instance and then fills it through the
     * setters.
     */
    public HikvisionCallbackEvent()
    {
        super();
    }

    /**
     * Collects a value for every field, including config, and passes them to the all-fields
     * constructor in build. Fields never set stay null. Each call to build creates a new event
     * from the builder's current values.
     */
    public static class HikvisionCallbackEventBuilder {
        private String ipAddress;
        private Integer portNo;
        private Integer channelID;
        private String dateTime;
        private Integer activePostCount;
        private String eventType;
        private String eventState;
        private String eventDescription;
        private AccessControllerEvent accessControllerEvent;
        private ConfigRequestDTO config;

        HikvisionCallbackEventBuilder() {}

        public HikvisionCallbackEventBuilder ipAddress(final String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public HikvisionCallbackEventBuilder portNo(final Integer portNo) {
            this.portNo = portNo;
            return this;
        }

        public HikvisionCallbackEventBuilder channelID(final Integer channelID) {
            this.channelID = channelID;
            return this;
        }

        public HikvisionCallbackEventBuilder dateTime(final String dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public HikvisionCallbackEventBuilder activePostCount(final Integer activePostCount) {
            this.activePostCount = activePostCount;
            return this;
        }

        public HikvisionCallbackEventBuilder eventType(final String eventType) {
            this.eventType = eventType;
            return this;
        }

        public HikvisionCallbackEventBuilder eventState(final String eventState) {
            this.eventState = eventState;
            return this;
        }

        public HikvisionCallbackEventBuilder eventDescription(final String eventDescription) {
            this.eventDescription = eventDescription;
            return this;
        }

        @JsonProperty("AccessControllerEvent")
        public HikvisionCallbackEventBuilder accessControllerEvent(final AccessControllerEvent accessControllerEvent) {
            this.accessControllerEvent = accessControllerEvent;
            return this;
        }

        @JsonIgnore
        public HikvisionCallbackEventBuilder config(final ConfigRequestDTO config) {
            this.config = config;
            return this;
        }

        public HikvisionCallbackEvent build() {
            return new HikvisionCallbackEvent(this.ipAddress, this.portNo, this.channelID, this.dateTime, this.activePostCount, this.eventType, this.eventState, this.eventDescription, this.accessControllerEvent, this.config);
        }

        @Override
        public String toString() {
            return "HikvisionCallbackEvent.HikvisionCallbackEventBuilder(ipAddress=" + this.ipAddress + ", portNo=" + this.portNo + ", channelID=" + this.channelID + ", dateTime=" + this.dateTime + ", activePostCount=" + this.activePostCount + ", eventType=" + this.eventType + ", eventState=" + this.eventState + ", eventDescription=" + this.eventDescription + ", accessControllerEvent=" + this.accessControllerEvent + ", config=" + this.config + ")";
        }
    }
}
