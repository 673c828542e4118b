/*
 * Holds the mask detection setting, built through Lombok's builder or its constructors.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class MaskDetectionCfgDTO {
    /**
     * Boolean allows three states: on, off, or unset (null).
     */
    private Boolean enable;
    private String noMaskStrategy;
}
