/*
 * Extends the device response status with a photo value. Because the photo is marked ignored,
 * Jackson neither writes nor reads it, so the photo travels alongside the status only in code. The
 * two-argument constructor builds this instance from an existing status.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionCheckResponseStatus extends HikvisionResponseStatus {

    @JsonIgnore
    private String photo;

    /**
     * Copies exactly six status fields through the inherited setters. Any other state on the
     * source status is not carried over. Passing a null status throws NullPointerException at the
     * first getter call.
     */
    public HikvisionCheckResponseStatus(
            String photo,
            HikvisionResponseStatus hikvisionResponseStatus
    ) {
        this.photo = photo;
        super.setErrorCode(
                hikvisionResponseStatus.getErrorCode()
        );
        super.setErrorMsg(
                hikvisionResponseStatus.getErrorMsg()
        );
        super.setRequestURL(
                hikvisionResponseStatus.getRequestURL()
        );
        super.setStatusCode(
                hikvisionResponseStatus.getStatusCode()
        );
        super.setStatusString(
                hikvisionResponseStatus.getStatusString()
        );
        super.setSubStatusCode(
                hikvisionResponseStatus.getSubStatusCode()
        );
    }
}
