/*
 * openDuration is in seconds, as isCurrentStatusExpired multiplies it by 1000; ConfigRequestDTO
 * keeps one per reader number.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Door parameters as the device reads them.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoorParamCfgDTO {

    private String doorName;
    private Integer openDuration;
    private String openButtonType;
    private Integer leaderCardOpenDuration;

}
