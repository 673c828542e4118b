/*
 * Pairs an integer IR sensor id with its enabled flag.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Data;

@Data
public class IRIDCfg {

    private Integer IRID;

    private Boolean enable;

}
