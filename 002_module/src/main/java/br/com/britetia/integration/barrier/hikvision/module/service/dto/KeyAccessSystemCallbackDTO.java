/*
 * Carries one access event from the device callback, with a builder and both constructors
 * generated by Lombok. Unknown JSON keys are ignored, so extra fields in the payload don't fail
 * binding.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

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
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyAccessSystemCallbackDTO {

    /**
     * Wrapper types are used so that absent numeric fields stay null instead of defaulting to
     * zero.
     */
    private Integer eventCode;

    private String personId;

    private String identifier;

    private Integer controllerId;

    private Long epochSecond;

    private Integer offset;

    private Integer reader;

    private Integer blockTemplateId;

    private String mediaType;

    private String moduleSource;

    /**
     * Holds the original callback event next to the extracted fields.
     */
    private HikvisionCallbackEvent callbackEvent;

}
