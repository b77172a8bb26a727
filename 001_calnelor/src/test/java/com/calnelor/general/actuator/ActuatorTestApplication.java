/*
 * Hosts the actuator and alarm starters for the tests. It also holds two shared helpers: one
 * starts the DingTalk receiver on a random port, and the other polls that receiver for messages.
 * ALARM_SETTINGS defines two DING notifies, startup and exception. Both point at the receiver
 * through the dingtalk.port placeholder and are told apart by the access_token in the webhook.
 */
package com.calnelor.general.actuator;

import com.calnelor.stubs.server.DingTalkReceiver;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Test host of the actuator starter (with the alarm starter), plus the DingTalk receiver stand-in
 * started in-process; the alarm webhooks point at it through {@code dingtalk.port}.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class ActuatorTestApplication {

    /**
     * Each entry is "key=value" and the value may itself contain '=', as in the access_token
     * query. The ${dingtalk.port} placeholder resolves only once the caller has supplied
     * dingtalk.port.
     */
    static final String[] ALARM_SETTINGS = {
            "spring.application.name=actuator-test",
            "xforce.gen-tool.alarm.notifies[0].notify-id=startup-notify-id",
            "xforce.gen-tool.alarm.notifies[0].enabled=true",
            "xforce.gen-tool.alarm.notifies[0].platforms[0].platform=DING",
            "xforce.gen-tool.alarm.notifies[0].platforms[0].webhook=http://localhost:${dingtalk.port}/robot/send?access_token=startup",
            "xforce.gen-tool.alarm.notifies[1].notify-id=exception-notify-id",
            "xforce.gen-tool.alarm.notifies[1].enabled=true",
            "xforce.gen-tool.alarm.notifies[1].keyword=告警",
            "xforce.gen-tool.alarm.notifies[1].platforms[0].platform=DING",
            "xforce.gen-tool.alarm.notifies[1].platforms[0].webhook=http://localhost:${dingtalk.port}/robot/send?access_token=exception"};

    /**
     * server.port=0 makes the embedded server pick a free port. Callers read the chosen port from
     * local.server.port.
     */
    static ConfigurableApplicationContext startReceiver() {
        return new SpringApplicationBuilder(DingTalkReceiver.class)
                .properties("server.port=0").run();
    }

    /** Messages that arrived for one access token, waiting up to 10 s for the first. */
    static List<Map<String, Object>> received(ConfigurableApplicationContext receiver, String token)
            throws InterruptedException {
        List<Map<String, Object>> found = List.of();
        // Polls every 100 ms, at most 100 times, which is about 10 s. It stops at the first
        // non-empty result, so messages arriving later are not counted. If nothing arrives, it
        // returns an empty list.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(100);
            found = receiver.getBean(DingTalkReceiver.class).messages().stream()
                    .filter(m -> token.equals(m.get("access_token"))).collect(Collectors.toList());
        }
        return found;
    }
}
