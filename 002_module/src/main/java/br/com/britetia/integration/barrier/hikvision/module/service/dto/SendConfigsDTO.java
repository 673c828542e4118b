/*
 * Carries a controller's URL, port and id; @Data generates accessors, equals, hashCode and
 * toString.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Data;

@Data
public class SendConfigsDTO {
    private String controllerUrl;

    private Integer controllerPort;

    private Integer controllerId;

}
