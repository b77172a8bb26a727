package com.calnelor.general.ultraman;

import com.calnelor.general.ultraman.store.AbstractDataStoreAdapter;
import com.calnelor.stubs.server.DingTalkReceiver;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroup;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * Test host of the ultraman starters with a typed store of the service's event groups, plus the
 * DingTalk receiver stand-in started in-process.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class UltramanTestApplication {

    /** The store of entity {@code eventGroup}. */
    public static class EventGroupStore extends AbstractDataStoreAdapter<EventGroup> {
    }

    /**
     * Registered as a bean so the ultraman starters find a typed store of EventGroup entities in
     * the context.
     */
    @Bean
    public EventGroupStore eventGroupStore() {
        return new EventGroupStore();
    }

    /**
     * Port 0 lets the embedded server take any free port, so runs never clash over a fixed one.
     */
    static ConfigurableApplicationContext startReceiver() {
        return new SpringApplicationBuilder(DingTalkReceiver.class)
                .properties("server.port=0").run();
    }

    /** Messages that arrived for one access token, waiting up to 10 s for at least one. */
    static List<Map<String, Object>> received(ConfigurableApplicationContext receiver, String token)
            throws InterruptedException {
        List<Map<String, Object>> found = List.of();
        // Polls every 100 ms at most 100 times, about 10 s in all, and stops at the first
        // non-empty match.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(100);
            found = receiver.getBean(DingTalkReceiver.class).messages().stream()
                    .filter(m -> token.equals(m.get("access_token"))).collect(Collectors.toList());
        }
        // An empty list when nothing arrived in time; the caller decides whether that fails.
        return found;
    }
}
