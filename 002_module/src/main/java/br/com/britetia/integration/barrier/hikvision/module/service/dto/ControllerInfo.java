/*
 * Links a pendency id to a channel id; equality uses both fields, so a set removes only identical
 * pairs.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ControllerInfo {

    private Integer pendencyId;

    private Integer channelId;

}
