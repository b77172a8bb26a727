/*
 * Checks that an Apollo change to the alarm settings rebinds the existing AlarmProperties bean and
 * publishes AlarmPropertyChangedEvent with the new values. Each release rewrites
 * application.properties in a temporary directory, and the config server started from
 * ApolloConfigServer serves that file to the apollo-client in the application. A listener added
 * after startup pushes the refresh-demo interval of every published event into a queue. The tests
 * poll that queue and clear it first, because the application and the queue are shared by both
 * tests.
 */
package com.calnelor.general.alarm.configuration.refresh;

import com.calnelor.general.alarm.AlarmTestApplication;
import com.calnelor.general.alarm.configuration.AlarmProperties;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.stubs.server.ApolloConfigServer;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * A change of the alarm settings in Apollo (the stand-in config service, through the real
 * apollo-client) rebinds AlarmProperties and publishes AlarmPropertyChangedEvent.
 */
class AlarmPropertyChangeRefreshListenerTest {

    /**
     * Prefix of the single notify that release writes; its notify id is refresh-demo.
     */
    private static final String NOTIFY = "xforce.gen-tool.alarm.notifies[0].";

    /**
     * Static so that one directory lives for the whole class. The config server reads from it and
     * the apollo cache is kept under it.
     */
    @TempDir
    static Path dir;

    static ConfigurableApplicationContext server;
    static ConfigurableApplicationContext app;
    /** the interval each AlarmPropertyChangedEvent carried when it was published */
    static final BlockingQueue<Integer> published = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception {
        // Written before the server starts so the first fetch finds interval 60.
        release("60");
        server = new SpringApplicationBuilder(ApolloConfigServer.class).run("--server.port=0",
                "--apollo.stub.dir=" + dir);
        app = new SpringApplicationBuilder(AlarmTestApplication.class).web(WebApplicationType.NONE).run(
                "--spring.application.name=alarm-refresh-test",
                "--app.id=alarm-refresh-test",
                "--apollo.meta=http://localhost:" + server.getEnvironment().getProperty("local.server.port"),
                "--apollo.cache-dir=" + dir.resolve("cache"),
                "--apollo.bootstrap.enabled=true",
                "--apollo.bootstrap.namespaces=application",
                // 003's refresh rebinds the same bean on another thread: left out, so this is the refresh listener's path alone
                "--spring.autoconfigure.exclude=com.calnelor.general.apollo.configuration.ApolloAutoRefreshConfiguration");
        // Added after run returns, so startup events are not recorded. Only refreshes triggered by
        // release reach the queue.
        app.addApplicationListener((ApplicationListener<AlarmPropertyChangedEvent>) event -> published.add(
                event.getAlarmProperties().getNotifyProperties("refresh-demo").getIntervalSeconds()));
    }

    @AfterAll
    static void stop() {
        app.close();
        server.close();
    }

    @Test
    void alarmSettingsChangeRebinds() throws Exception {
        // Fetched before the release; the same instance must carry the new value afterwards, which
        // shows it was rebound rather than replaced.
        AlarmProperties alarmProperties = app.getBean(AlarmProperties.class);
        published.clear();

        release("1");

        // Waits up to 20 s, because the client only notices the file change through the server.
        assertThat(published.poll(20, TimeUnit.SECONDS)).isEqualTo(1);
        NotifyProperties notify = alarmProperties.getNotifyProperties("refresh-demo");
        assertThat(notify.getIntervalSeconds()).isEqualTo(1);
    }

    @Test
    void settingsThatDoNotBindPublishNoEvent() throws Exception {
        published.clear();

        // "abc" cannot bind to the int interval. That release must publish no event.
        release("abc");
        // Waits, up to 100 × 200 ms, until the client has actually received the "abc" content.
        // Without that wait, the next release could replace it unseen and the test would prove
        // nothing.
        for (int i = 0; i < 100 && !ConfigService.getConfigFile("application", ConfigFileFormat.Properties)
                .getContent().contains("abc"); i++) {
            Thread.sleep(200);
        }
        release("2");

        // The first event carries 2, and an empty queue afterwards shows that the "abc" change
        // added none.
        assertThat(published.poll(20, TimeUnit.SECONDS)).isEqualTo(2);
        assertThat(published).isEmpty();
    }

    /**
     * Writes the notify id, enabled flag and interval as three property lines.
     */
    private static void release(String intervalSeconds) throws Exception {
        // written aside and moved in, so the config service never reads half a file
        Files.move(Files.writeString(dir.resolve("application.tmp"), NOTIFY + "notify-id=refresh-demo\n"
                + NOTIFY + "enabled=true\n" + NOTIFY + "interval-seconds=" + intervalSeconds + "\n"),
                dir.resolve("application.properties"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
