/*
 * Starts a SentryIngestReceiver app on a free port and points sentry.dsn at it. It also runs a web
 * app on a random port whose /boom endpoint always throws. The test calls /boom with tenant and
 * user headers, waits for the receiver to record an event, and checks that the event's tags carry
 * the user values from those headers. The event may arrive after the HTTP response, so the test
 * polls instead of reading once.
 */
package com.calnelor.general.sentry;

import com.calnelor.stubs.server.SentryIngestReceiver;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(classes = SentryUserTagsTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SentryUserTagsTest {

    /**
     * Created when the class loads, so the receiver is listening before the DSN supplier asks for
     * its port.
     */
    static final ConfigurableApplicationContext ingest = new SpringApplicationBuilder(SentryIngestReceiver.class)
            .properties("server.port=0").run();

    @DynamicPropertySource
    static void dsn(DynamicPropertyRegistry registry) {
        registry.add("sentry.dsn", () -> "http://key@localhost:" + ingest.getEnvironment().getProperty("local.server.port") + "/1");
    }

    @AfterAll
    static void stop() {
        ingest.close();
    }

    @Autowired
    private TestRestTemplate rest;

    @Test
    void eventOfASignedInRequestCarriesTheUser() throws InterruptedException {
        HttpHeaders headers = new HttpHeaders();
        headers.set("x-tenant-id", "3");
        headers.set("x-user-id", "42");
        headers.set("x-username", "zhangsan");
        headers.set("x-user-name", "Zhang San");
        headers.set("x-user-email", "zs@example.com");
        headers.set("x-user-code", "U42");
        // The call ends in a server error, which TestRestTemplate returns as a response instead of
        // throwing, so the test goes on to check the event.
        rest.exchange("/boom", HttpMethod.GET, new HttpEntity<>(headers), String.class);

        List<Map<String, Object>> events = ingest.getBean(SentryIngestReceiver.class).events();
        // Up to 100 checks 100 ms apart, about ten seconds; events is fetched once, so the loop
        // relies on it being the receiver's live list, and if it stays empty get(0) below fails.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Each user header becomes a tag: x-user-id as userId, x-username as username, x-user-name
        // as userName, x-user-email as email and x-user-code as userCode.
        assertThat((Map<String, Object>) events.get(0).get("tags")).containsEntry("userId", "42")
                .containsEntry("username", "zhangsan").containsEntry("userName", "Zhang San")
                .containsEntry("email", "zs@example.com").containsEntry("userCode", "U42");
    }

    @Configuration
    @EnableAutoConfiguration
    @RestController
    static class App {

        @GetMapping("/boom")
        public String boom() {
            // The thrown exception makes the request fail, and that failure is what produces the
            // event the test waits for.
            throw new IllegalStateException("boom");
        }
    }
}
