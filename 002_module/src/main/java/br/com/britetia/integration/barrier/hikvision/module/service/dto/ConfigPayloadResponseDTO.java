/*
 * One configured channel entry: its id, the controller URL and port, a name, a numeric status and
 * a source, creatable empty, by builder or with every field.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ConfigPayloadResponseDTO {

    private Integer channelId;

    private String controllerUrl;

    private Integer controllerPort;

    private String name;

    private Integer status;

    private String source;

}
