/*
 * Holds the IR opening mode for each passage direction as plain strings.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Data;

@Data
public class IRIntroductionOpenCfgDTO {

    private String inDirectionMode;

    private String outDirectionMode;

}
