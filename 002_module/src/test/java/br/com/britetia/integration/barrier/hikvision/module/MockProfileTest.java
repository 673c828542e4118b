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
        // a granted result is answered through the mock remote-check client: the channel then waits for the lock
        assertThat(module.postAlarm("application/json", BarrierModuleTest.event(75, "1001", 41).replace("127.0.0.2", "127.0.0.5"))).isEqualTo(200);
        module.publish("system-callback/response", BarrierModuleTest.result(module, 30, "1001", 41));
        // Events 21 and 22 are posted again on every 200 ms poll until a performed callback for
        // person 1001 is kept, so at least one of them arrives after the channel has started
        // waiting.
        ModuleHarness.await(() -> {
            module.postAlarm("application/json", BarrierModuleTest.event(21, null, 0).replace("127.0.0.2", "127.0.0.5"));
            module.postAlarm("application/json", BarrierModuleTest.event(22, null, 0).replace("127.0.0.2", "127.0.0.5"));
            return !module.none("system-callback/performed", p -> p.contains("\"personId\":1001"));
        });
        // erase users is off by default
        module.publish("erase-users", "{\"controllerId\":10,\"txId\":\"m2\"}");
        assertThat(module.await("erase-users/response/m2", p -> true)).contains("\"success\":false", "\"status\":40401");
    }
}
