/*
 * Wraps a single SettingDTO in a field named setting.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Data;

@Data
public class SettingWrapperDTO {
    private SettingDTO setting;
}
