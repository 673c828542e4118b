/*
 * Holds an IR mode string with the IR sensor entries it covers.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Data;

import java.util.List;

@Data
public class IRModeCfgDTO {

    private List<IRIDCfg> IRList;

    private String IRMode;

}
