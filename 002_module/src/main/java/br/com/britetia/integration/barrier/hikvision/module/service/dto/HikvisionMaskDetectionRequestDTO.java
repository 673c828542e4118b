/*
 * Holds a mask-detection setting, an enable flag and a no-mask strategy name, serialized as one
 * JSON object. Either field may be left null, and NON_NULL then drops it from the body.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@JsonRootName("MaskDetection")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionMaskDetectionRequestDTO {
    private Boolean enable;
    private String noMaskStrategy;


    /**
     * Sets both fields in one call; either argument may be null.
     */
    public HikvisionMaskDetectionRequestDTO(Boolean enable, String noMaskStrategy) {
        this.enable=enable;
        this.noMaskStrategy=noMaskStrategy;
    }

}
