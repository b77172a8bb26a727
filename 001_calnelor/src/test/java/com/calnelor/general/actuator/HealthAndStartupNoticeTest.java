/*
 * Runs the full web application on a random port and checks two things: the health endpoints
 * answer as expected, and the ready event sends exactly one startup notice to the receiver. The
 * receiver starts in a static field, before the Spring context. That way its port can be
 * registered as dingtalk.port together with ALARM_SETTINGS before the alarm webhooks are bound.
 */
package com.calnelor.general.actuator;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * show-details=always makes /actuator/health include the components map that the first test reads.
 */
@SpringBootTest(classes = ActuatorTestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "management.endpoint.health.show-details=always")
class HealthAndStartupNoticeTest {

    static final ConfigurableApplicationContext receiver = ActuatorTestApplication.startReceiver();

    @DynamicPropertySource
    static void alarmSettings(DynamicPropertyRegistry registry) {
        registry.add("dingtalk.port", () -> receiver.getEnvironment().getProperty("local.server.port"));
        for (String setting : ActuatorTestApplication.ALARM_SETTINGS) {
            String[] keyValue = setting.split("=", 2);
            registry.add(keyValue[0], () -> keyValue[1]);
        }
    }

    @AfterAll
    static void stopReceiver() {
        receiver.close();
    }

    @Autowired
    TestRestTemplate rest;

    @Test
    void healthEndpointsAnswerUpAndShowTheEnvComponent() {
        // Both custom health paths are expected to answer with exactly a lowercase "up" and no
        // details.
        assertThat(rest.getForObject("/general-tool/actuator/health", Map.class)).isEqualTo(Map.of("status", "up"));
        assertThat(rest.getForObject("/xplat/health", Map.class)).isEqualTo(Map.of("status", "up"));
        // The standard endpoint shows components because of show-details; the env component must
        // report UP with value "test".
        Map<?, ?> env = (Map<?, ?>) ((Map<?, ?>) rest.getForObject("/actuator/health", Map.class).get("components")).get("env");
        assertThat(env).isEqualTo(Map.of("status", "UP", "details", Map.of("value", "test")));
    }

    @Test
    void readyApplicationSendsTheStartupNotice() throws InterruptedException {
        List<Map<String, Object>> messages = ActuatorTestApplication.received(receiver, "startup");
        // Exactly one message is expected, which means the ready event sent a single notice.
        assertThat(messages).hasSize(1);
        Map<?, ?> markdown = (Map<?, ?>) messages.get(0).get("markdown");
        assertThat(markdown.get("title")).isEqualTo("服务上线：actuator-test");
        // The health text must read UP, taken from the actuator status that the listener read at
        // startup.
        assertThat((String) markdown.get("text")).contains("环境：default-test", "服务：actuator-test", "健康状态：UP");
    }
}
