package br.com.britetia.integration.barrier.hikvision.module;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * With profile mock the simulated clients stand in for the barrier: no device listens anywhere.
 */
class MockProfileTest {

    @Test
    void j17_runsConfigAndPersonCommandsWithoutADevice() throws Exception {
        ModuleHarness module = new ModuleHarness();
        module.startBroker();
        module.startModule("--spring.profiles.active=mock");
        module.configureModule();
        module.publish("config", "[" + BarrierModuleTest.channel(1, 10, "127.0.0.5", ModuleHarness.freePort(), 13) + "]");
        assertThat(module.await("config/response", p -> true)).contains("\"success\":true", "\"status\":1");
        module.publish("person/save", "{\"txId\":\"m1\",\"payload\":[" + BarrierModuleTest.person("1001", "555", "/9j/4AAQSkZJRg==", 71) + "]}");
        assertThat(module.await("person/save/response", p -> p.contains("\"txId\":\"m1\""))).contains("\"channelId\":1", "\"status\"");
        // erase users is off by default
        module.publish("erase-users", "{\"controllerId\":10,\"txId\":\"m2\"}");
        assertThat(module.await("erase-users/response/m2", p -> true)).contains("\"success\":false", "\"status\":40401");
    }
}
