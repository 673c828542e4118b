/*
 * Fields are written through the getters; the test expects name, version and a non-empty buildTime
 * in each keep-alive message.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * What the module says of itself on the keep-alive topic.
 */
@Getter
@ToString
@AllArgsConstructor
public class ModuleMetadataDTO {

    private String name;
    private String description;
    private long startupDate;
    private String version;
    private String[] profiles;
    private String buildTime;

}
