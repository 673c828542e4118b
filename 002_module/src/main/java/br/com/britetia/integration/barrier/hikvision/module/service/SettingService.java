/*
 * Contract for the module's stored settings: save stores a SettingDTO and findOne returns it once
 * one has been saved.
 */
package br.com.britetia.integration.barrier.hikvision.module.service;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.SettingDTO;

import java.util.Optional;

public interface SettingService {

    SettingDTO save(SettingDTO dto);

    Optional<SettingDTO> findOne();
}
