/*
 * Calls HikvisionCallbackEvent and ConfigRequestDTO directly on a bare config, without device or
 * broker. It checks the mask refusal for each reader, and the expiry and reset of a channel's
 * status.
 */
package br.com.britetia.integration.barrier.hikvision.module;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.britetia.integration.barrier.hikvision.module.event.AccessControllerEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.CardReaderCfgDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.DoorParamCfgDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.MaskDetectionCfgDTO;

import org.junit.jupiter.api.Test;

/**
 * Rules of a channel's access cycle that the HTTP tests don't reach: the stand-in never asks for
 * masks, and its channel never sits idle long enough to expire.
 */
class AccessRulesTest {

    @Test
    void aFacePassWithoutMaskIsRefusedOnlyWhereTheReaderRequiresOne() {
        ConfigRequestDTO config = new ConfigRequestDTO();
        // Only reader 1 gets mask settings: detection is enabled, with the tipsAndNotOpenDoor
        // strategy.
        config.setMaskDetectionCfg(1, MaskDetectionCfgDTO.builder().enable(true).noMaskStrategy("tipsAndNotOpenDoor").build());
        AccessControllerEvent access = AccessControllerEvent.builder().cardReaderNo(1).mask("no").build();
        HikvisionCallbackEvent event = HikvisionCallbackEvent.builder().config(config).accessControllerEvent(access).build();

        // A maskless pass on reader 1 turns the pending code 75 into 50. A masked one, or one on a
        // reader with no mask settings, gives no code.
        assertThat(event.getKeyAccessEventCode(75)).isEqualTo(50);
        access.setMask("yes");
        assertThat(event.getKeyAccessEventCode(75)).isNull();
        access.setMask("no");
        access.setCardReaderNo(4);
        assertThat(event.getKeyAccessEventCode(75)).isNull();
    }

    @Test
    void aBusyStatusExpiresAfterItsReadersRecognizeAndDoorTimes() throws Exception {
        ConfigRequestDTO config = new ConfigRequestDTO();
        DoorParamCfgDTO door = new DoorParamCfgDTO();
        // Zero open and recognize times make the status expire as soon as a millisecond passes,
        // which is why the short sleep comes first.
        door.setOpenDuration(0);
        config.setDoorParamCfg(1, door);
        config.setCardReaderCfg(1, CardReaderCfgDTO.builder().faceRecogizeTimeOut(0).build());
        config.currentStatus(75);
        Thread.sleep(5);

        assertThat(config.isCurrentStatusExpired(1)).isTrue();
        // reader 4 has no settings from the device: the default open duration of 5 s applies
        assertThat(config.isCurrentStatusExpired(4)).isFalse();
        config.reset();
        // INITIAL_STATUS is zero, and reset also drops the callback event.
        assertThat(config.getCurrentStatus()).isZero();
        assertThat(config.getCurrentCallbackEvent()).isNull();
    }
}
