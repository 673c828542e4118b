/*
 * Carries infrared anti-pinch settings: an enable flag, per-direction IR sensor entries and
 * per-direction lists of integer IR ids.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class IRAntiPinchCfgDTO {

    private Boolean enable;

    /**
     * These two JSON keys are capitalized, unlike the other fields.
     */
    @JsonProperty("InDirection")
    private List<IRIDCfg> inDirection;

    @JsonProperty("OutDirection")
    private List<IRIDCfg> outDirection;

    private List<Integer> inDirectionOptimumIRIDList;

    private List<Integer> outDirectionOptimumIRIDList;

}
