/*
 * Mutable holder for one screen entry, with its device id, camera name, token, channel, name,
 * status and source; Lombok generates getters, setters and toString.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ScreenPayloadDTO {
    private Integer deviceId;
    private String cameraName;
    private String screenToken;
    private Integer channelId;
    private String name;
    private Integer status;
    private String source;
}
