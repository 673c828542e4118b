/*
 * Bound from the central system's config JSON, with unknown fields ignored. The @JsonIgnore fields
 * are never read from or written to that JSON and exist only in memory. Equality and hash use only
 * channelId, controllerUrl and controllerPort, so a re-sent config for the same channel matches
 * the old instance in sets and maps, whatever its run-time state. toString prints only the marked
 * fields.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.client.RestTemplate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One barrier channel as the central system configures it, plus the state the module keeps for it
 * at run time: the connection (commInfo, rest template, login, last communication) and the access
 * in progress (status, callback event and validation result, guarded by lock).
 *
 * Two configs are equal when they name the same channel on the same controller address.
 */
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigRequestDTO {

    @ToString.Include
    @EqualsAndHashCode.Include
    private Integer channelId;
    @ToString.Include
    private String description;
    @ToString.Include
    private Integer controllerId;
    /**
     * The controller's address, a host name or IP, optionally led by its scheme (https://...).
     */
    @ToString.Include
    @EqualsAndHashCode.Include
    private String controllerUrl;
    @ToString.Include
    @EqualsAndHashCode.Include
    private Integer controllerPort;
    /**
     * Not marked for toString, so neither appears in log output.
     */
    private String controllerLogin;
    private String controllerPassword;
    @ToString.Include
    private boolean active;
    private boolean masterDevice;
    private BlockTemplate blockTemplate;
    /**
     * Relays of the entrance (door 1) and exit (door 2); their time is the open duration in ms.
     */
    private Rele rele01 = new Rele();
    /**
     * In the test, rele01's 3000 reaches the device as open duration 3 on door 1, and rele03's
     * 4000 as 4 on door 2.
     */
    private Rele rele03 = new Rele();

    /**
     * Created on the first call to getCommInfo, not at binding.
     */
    @JsonIgnore
    private CommInfo commInfo;
    @JsonIgnore
    private RestTemplate restTemplate;
    @ToString.Include
    @JsonIgnore
    private boolean loggedIn;
    @JsonIgnore
    private long lastComm;
    /**
     * One lock per channel, final and never replaced. Nothing in this class takes it, so holding
     * it is up to the code that runs the access cycle.
     */
    @JsonIgnore
    private final ReentrantLock lock = new ReentrantLock();
    @ToString.Include
    @JsonIgnore
    private Integer currentStatus = Constants.INITIAL_STATUS;
    @JsonIgnore
    private long currentStatusAt = System.currentTimeMillis();
    @JsonIgnore
    private HikvisionCallbackEvent currentCallbackEvent;
    @JsonIgnore
    private AccessValidationResultDTO currentAccessValidationResult;
    @JsonIgnore
    private long lastNoMaskStrategyFailedAt;
    /**
     * Device settings keyed by reader number. ConcurrentHashMap refuses null keys and null values,
     * so the set...Cfg methods throw NullPointerException on either.
     */
    @JsonIgnore
    private final Map<Integer, MaskDetectionCfgDTO> maskDetectionCfgMap = new ConcurrentHashMap<>();
    @JsonIgnore
    private final Map<Integer, CardReaderCfgDTO> cardReaderCfgMap = new ConcurrentHashMap<>();
    @JsonIgnore
    private final Map<Integer, DoorParamCfgDTO> doorParamCfgMap = new ConcurrentHashMap<>();

    /**
     * Built once from the controller address; configuring the barrier later adds its local IP.
     */
    @JsonIgnore
    public synchronized CommInfo getCommInfo() {
        // Synchronized so that two threads asking at once get the same instance. Later changes to
        // controllerUrl or controllerPort don't reach a CommInfo that is already built.
        if (commInfo == null) {
            commInfo = CommInfo.builder().url(controllerUrl).port(controllerPort).build();
        }
        return commInfo;
    }

    @JsonIgnore
    public String getControllerScheme() {
        return StringUtils.contains(controllerUrl, "://")
                ? StringUtils.substringBefore(controllerUrl, "://").toLowerCase()
                : Constants.HTTP_SCHEME.toLowerCase();
    }

    @JsonIgnore
    public String getControllerHost() {
        // Keeps everything after the first "://", so anything following the host stays in the
        // result too.
        return StringUtils.contains(controllerUrl, "://")
                ? StringUtils.substringAfter(controllerUrl, "://")
                : controllerUrl;
    }

    /**
     * scheme://host:port of the controller, the base of every device request.
     */
    @JsonIgnore
    public String getFullUrl() {
        return getControllerScheme() + "://" + getControllerHost() + ":" + controllerPort;
    }

    public void markLastComm() {
        lastComm = System.currentTimeMillis();
    }

    /**
     * True when nothing was heard from the device for COMMUNICATION_EXPIRES_IN_MS.
     */
    @JsonIgnore
    public boolean isLastCommExpired() {
        // lastComm starts at zero, so before the first markLastComm the channel reads as expired
        // unless the limit exceeds the whole epoch time.
        return System.currentTimeMillis() - lastComm > Constants.COMMUNICATION_EXPIRES_IN_MS;
    }

    public void setCurrentStatus(Integer currentStatus) {
        // Lombok's setter is replaced so that every status change, fluent or not, restarts the
        // clock that isCurrentStatusExpired reads.
        this.currentStatus = currentStatus;
        this.currentStatusAt = System.currentTimeMillis();
    }

    public ConfigRequestDTO currentStatus(Integer currentStatus) {
        setCurrentStatus(currentStatus);
        // Fluent form, so a status, an event and a result can be set in one chain.
        return this;
    }

    public ConfigRequestDTO currentCallbackEvent(HikvisionCallbackEvent currentCallbackEvent) {
        this.currentCallbackEvent = currentCallbackEvent;
        return this;
    }

    public ConfigRequestDTO currentAccessValidationResult(AccessValidationResultDTO currentAccessValidationResult) {
        this.currentAccessValidationResult = currentAccessValidationResult;
        return this;
    }

    /**
     * The current status has expired once the reader has had time to recognize (faceRecogizeTimeOut)
     * and its door time to open and close (openDuration) since the status was set. Missing device
     * settings count as no recognize time and the default open duration.
     */
    public boolean isCurrentStatusExpired(Integer cardReaderNo) {
        // openDuration and faceRecogizeTimeOut are in seconds. A missing entry, or a null value,
        // falls back to the default because map then yields an empty Optional. For example, with
        // no door entry and no reader entry the sum is 5 + 0 = 5 s.
        final long seconds = Optional.ofNullable(doorParamCfgMap.get(cardReaderNo))
                .map(DoorParamCfgDTO::getOpenDuration)
                .orElse(DoorParamCfgUpdateDTO.DEFAULT.getOpenDuration())
            + Optional.ofNullable(cardReaderCfgMap.get(cardReaderNo))
                .map(CardReaderCfgDTO::getFaceRecogizeTimeOut)
                .orElse(0);
        // Strictly greater: with both times zero, the status expires only once a millisecond has
        // passed. The 1000L keeps the product in long.
        return System.currentTimeMillis() > currentStatusAt + seconds * 1000L;
    }

    /**
     * Frees the channel for the next access.
     */
    public void reset() {
        // The status goes through setCurrentStatus so that currentStatusAt is stamped too; the
        // event and the result are dropped so the next access starts without them.
        setCurrentStatus(Constants.INITIAL_STATUS);
        currentCallbackEvent = null;
        currentAccessValidationResult = null;
    }

    public void setMaskDetectionCfg(Integer readerNo, MaskDetectionCfgDTO maskDetectionCfg) {
        maskDetectionCfgMap.put(readerNo, maskDetectionCfg);
    }

    public void setCardReaderCfg(Integer readerNo, CardReaderCfgDTO cardReaderCfg) {
        cardReaderCfgMap.put(readerNo, cardReaderCfg);
    }

    public void setDoorParamCfg(Integer readerNo, DoorParamCfgDTO doorParamCfg) {
        doorParamCfgMap.put(readerNo, doorParamCfg);
    }

    /**
     * Binds a channel's template in the form {"id":13}. It is a plain holder, separate from the
     * enum of the same name.
     */
    @Getter
    @Setter
    @ToString
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BlockTemplate {
        private Integer id;
    }

    @Getter
    @Setter
    @ToString
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Rele {
        /**
         * A missing time stays null; the test's 3000 becomes a 3 s open duration on the device.
         */
        private Long time;
    }
}
