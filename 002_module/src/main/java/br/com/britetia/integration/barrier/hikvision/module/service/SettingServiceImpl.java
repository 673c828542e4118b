/*
 * Keeps the settings in one in-memory field: save overwrites it and returns the same object, and
 * findOne wraps it in an Optional. Nothing survives a restart, and findOne is empty until the
 * first save.
 */
package br.com.britetia.integration.barrier.hikvision.module.service;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.SettingDTO;

import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Service Implementation for managing {@link SettingDTO}.
 */
@Service
public class SettingServiceImpl implements SettingService {

    private SettingDTO currentSettings;

    @Override
    public SettingDTO save(SettingDTO dto) {
        currentSettings = dto;
        return currentSettings;
    }

    @Override
    public Optional<SettingDTO> findOne() {
        return Optional.ofNullable(currentSettings);
    }

}
