/*
 * Under the Spring "mock" profile, @Primary puts this bean in place of SystemConfigServiceClient,
 * and configureBarrier sends nothing anywhere. Instead it writes fixed settings into the given
 * ConfigRequestDTO: the comm info's local address is set from the controller URL, mask detection
 * is turned off on readers 01 and 04, and both readers get the same face-recognition timings. It
 * then serializes a door-parameter DTO to XML only so it can write a trace log.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client.mock;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.service.SettingService;
import br.com.britetia.integration.barrier.hikvision.module.service.client.SystemConfigServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.CardReaderCfgDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.DoorParamCfgUpdateDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.MaskDetectionCfgDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Primary
@Profile("mock")
public class SystemConfigServiceClientMock extends SystemConfigServiceClient {
    private final static Logger log = LoggerFactory.getLogger(SystemConfigServiceClientMock.class);

    /**
     * All four beans go unchanged to the parent; xmlMapperWithDeclaration, which configureBarrier
     * uses, is the parent's field.
     */
    public SystemConfigServiceClientMock(
            ApplicationProperties appProperties,
            ObjectMapper objectMapper,
            XmlMapper xmlMapperWithDeclaration,
            SettingService settingService) {
        super(
           appProperties,
                objectMapper,
                xmlMapperWithDeclaration,
                settingService
        );
    }

    @Override
    public void configureBarrier(ConfigRequestDTO configDTO) {
        log.debug("Request to configure mock barrier : {}", configDTO);

        // Changes the caller's DTO in place, so the caller sees these values after the call
        // returns; getCommInfo() must not return null here.
        configDTO.getCommInfo().setLocalIPAddress(configDTO.getControllerUrl());

        // Readers 01 and 04 receive identical mask settings; no other reader is touched.
        configDTO.setMaskDetectionCfg(
                Constants.READER_NO_01,
                MaskDetectionCfgDTO.builder()
                        .enable(false)
                        .noMaskStrategy(Constants.TIPS_AND_NOT_OPEN_DOOR_MASK_STRATEGY)
                        .build()
        );

        configDTO.setMaskDetectionCfg(
                Constants.READER_NO_04,
                MaskDetectionCfgDTO.builder()
                        .enable(false)
                        .noMaskStrategy(Constants.TIPS_AND_NOT_OPEN_DOOR_MASK_STRATEGY)
                        .build()
        );

        // Both readers get the same timeout of 5 and interval of 3.
        configDTO.setCardReaderCfg(
                Constants.READER_NO_01,
                CardReaderCfgDTO.builder()
                    .faceRecogizeTimeOut(5)
                    .faceRecogizeInterval(3)
                    .build()
        );

        configDTO.setCardReaderCfg(
                Constants.READER_NO_04,
               CardReaderCfgDTO.builder()
                    .faceRecogizeTimeOut(5)
                    .faceRecogizeInterval(3)
                    .build()
        );

        // This object only feeds the trace log below and is not stored on configDTO.
        DoorParamCfgUpdateDTO doorParamCfgDTO = DoorParamCfgUpdateDTO.builder()
                .doorName("Saída Catraca")
                .openDuration(5)
                .openButtonType("alwaysOpen")
                .leaderCardOpenDuration(10)
                .build();

        String body = null;
        try {
            body = xmlMapperWithDeclaration
                    .writeValueAsString(doorParamCfgDTO);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // The argument is evaluated even when trace logging is off, so the serialization and
        // replace run on every call; the replace strips the empty namespace attribute from the XML
        // text before it is logged.
        log.trace("Set door param cfg : body={}", body.replace(" xmlns=\"\"", ""));
    }
}
