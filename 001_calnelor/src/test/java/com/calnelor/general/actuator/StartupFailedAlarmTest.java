/*
 * Checks that a failed startup sends an alarm to the exception notify. A subclass of the test
 * application adds an ApplicationRunner that throws, so the context fails after it has been
 * created. The test then confirms that one text message with the failure reaches the receiver
 * under the exception token.
 */
package com.calnelor.general.actuator;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

class StartupFailedAlarmTest {

    /**
     * Started once for the class and closed in stopReceiver. The failing application only borrows
     * its port.
     */
    static final ConfigurableApplicationContext receiver = ActuatorTestApplication.startReceiver();

    @AfterAll
    static void stopReceiver() {
        receiver.close();
    }

    /**
     * Extending ActuatorTestApplication keeps the auto-configuration and alarm setup. Runners
     * execute after the context refreshes, so the failure happens late in startup.
     */
    static class FailingApplication extends ActuatorTestApplication {
        @Bean
        ApplicationRunner failingRunner() {
            return args -> {
                throw new IllegalStateException("数据库连接失败");
            };
        }
    }

    @Test
    void failedStartSendsTheStartupFailedAlarm() throws InterruptedException {
        // With no web server, the port comes straight from the receiver as a plain property.
        // ALARM_SETTINGS entries go in as "key=value" strings.
        assertThatThrownBy(() -> new SpringApplicationBuilder(FailingApplication.class)
                .web(WebApplicationType.NONE)
                .properties(ActuatorTestApplication.ALARM_SETTINGS)
                .properties("dingtalk.port=" + receiver.getEnvironment().getProperty("local.server.port"))
                .run())
                .hasRootCauseMessage("数据库连接失败");

        // Polls up to about 10 s, because the alarm may reach the receiver after run has already
        // thrown.
        List<Map<String, Object>> messages = ActuatorTestApplication.received(receiver, "exception");
        assertThat(messages).hasSize(1);
        String text = (String) ((Map<?, ?>) messages.get(0).get("text")).get("content");
        // The message must start with the exception notify's keyword in brackets and carry the
        // fixed trace text for a failed startup, the application name, and the thrown message.
        assertThat(text).startsWith("[告警]")
                .contains("traceId:application startup failed", "appName：actuator-test", "数据库连接失败");
    }
}
