package com.calnelor.general.alarm;

import com.calnelor.stubs.server.DingTalkReceiver;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Test host of the alarm starter, plus the DingTalk receiver stand-in started in-process.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class AlarmTestApplication {

    /**
     * Port 0 picks a free port, which callers read back from local.server.port.
     */
    static ConfigurableApplicationContext startReceiver() {
        return new SpringApplicationBuilder(DingTalkReceiver.class)
                .properties("server.port=0").run();
    }

    /** Messages that arrived for one access token, waiting up to 10 s for at least {@code atLeast}. */
    static List<Map<String, Object>> received(ConfigurableApplicationContext receiver, String token, int atLeast)
            throws InterruptedException {
        List<Map<String, Object>> found = List.of();
        // Polls every 100 ms until at least atLeast messages match, for at most 100 rounds. A
        // shorter list means a timeout, and more than atLeast may be returned.
        for (int i = 0; i < 100 && found.size() < atLeast; i++) {
            Thread.sleep(100);
            found = receiver.getBean(DingTalkReceiver.class).messages().stream()
                    .filter(m -> token.equals(m.get("access_token"))).collect(Collectors.toList());
        }
        return found;
    }
}
