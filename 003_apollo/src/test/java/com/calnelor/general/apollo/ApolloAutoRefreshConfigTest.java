/*
 * Checks that a change to a watched Apollo namespace is published as EnvironmentChangeEvent with
 * the changed keys, and that the @ConfigurationProperties bean DemoProperties is rebound. A config
 * server started from ApolloConfigServer serves application.properties from a temporary directory,
 * and release rewrites that file. The nested TestApp registers DemoProperties and a listener that
 * puts every EnvironmentChangeEvent into a static queue for the test to poll.
 */
package com.calnelor.general.apollo;

import com.calnelor.stubs.server.ApolloConfigServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lombok.Data;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * A change of a listed namespace in Apollo (the stand-in config service, through the real
 * apollo-client) is published as EnvironmentChangeEvent and @ConfigurationProperties beans are rebound.
 */
class ApolloAutoRefreshConfigTest {

    /**
     * Static so the server, the apollo cache and every release share one directory for the whole
     * class.
     */
    @TempDir
    static Path dir;

    static ConfigurableApplicationContext server;
    static ConfigurableApplicationContext app;
    static final BlockingQueue<EnvironmentChangeEvent> events = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception {
        // Must exist before the server and application start, so that the first fetch sees
        // interval 10 and name "a".
        release(10, "a");
        server = new SpringApplicationBuilder(ApolloConfigServer.class).run("--server.port=0",
                "--apollo.stub.dir=" + dir);
        app = new SpringApplicationBuilder(TestApp.class).web(WebApplicationType.NONE).run(
                "--app.id=apollo-refresh-test",
                "--apollo.meta=http://localhost:" + server.getEnvironment().getProperty("local.server.port"),
                "--apollo.cache-dir=" + dir.resolve("cache"),
                "--apollo.bootstrap.enabled=true",
                "--apollo.bootstrap.namespaces=application");
    }

    @AfterAll
    static void stop() {
        app.close();
        server.close();
    }

    @Test
    void namespaceChangeIsPublishedAndRebound() throws Exception {
        events.clear();
        DemoProperties demo = app.getBean(DemoProperties.class);
        // Adding 20 to the current value always produces a change. The name is released unchanged,
        // so demo.interval is the only changed key. For example, 10 becomes 30 while "a" stays.
        int interval = demo.getInterval() + 20;

        release(interval, demo.getName());

        // Waits up to 20 s for the client to pick up the change; a null result means no event was
        // published.
        EnvironmentChangeEvent event = events.poll(20, TimeUnit.SECONDS);
        assertThat(event).isNotNull();
        assertThat(event.getKeys()).containsExactly("demo.interval");
        // The event alone does not mean the bean is already rebound.
        await(() -> demo.getInterval() == interval);
        assertThat(demo.getInterval()).isEqualTo(interval);
    }

    /** The rebinder hears the event after or before the test's listener: wait for it a moment. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 50 × 100 ms, which is about 5 s. It returns without failing, and the assertion
        // that follows reports a timeout.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Rewrites the namespace with both keys each time, so a key left out would count as removed.
     */
    private static void release(int interval, String name) throws Exception {
        // written aside and moved in, so the config service never reads half a file
        Files.move(Files.writeString(dir.resolve("application.tmp"), "demo.interval=" + interval + "\ndemo.name=" + name + "\n"),
                dir.resolve("application.properties"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Minimal auto-configured application: the listener bean adds every EnvironmentChangeEvent to
     * the test's queue.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableConfigurationProperties(DemoProperties.class)
    static class TestApp {
        @Bean
        ApplicationListener<EnvironmentChangeEvent> environmentChangeEvents() {
            return events::add;
        }
    }

    /**
     * Bound from the "demo" prefix; interval and name match the keys that release writes.
     */
    @Data
    @ConfigurationProperties("demo")
    static class DemoProperties {
        private int interval;
        private String name;
    }
}
