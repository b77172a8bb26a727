/*
 * Checks that a saturated pool shows up in two ways: in its executor.* metrics at
 * /actuator/metrics, and as alarms delivered to a DingTalk receiver app. Two Spring Boot contexts
 * run on random ports, and the webhook URL is built from the receiver's port. The test fills a
 * one-thread, one-slot pool, forces one rejection, reads the metrics, and then counts the messages
 * that several cron runs deliver.
 */
package com.calnelor.general.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.factory.ThreadPoolFactory;
import com.calnelor.stubs.server.DingTalkReceiver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * executor.* metrics per pool at /actuator/metrics; a saturated pool alarms through 002's AlarmService to the
 * DingTalk receiver once per interval per kind, with the rejected-task count in the text.
 */
class AsyncThreadPoolMonitorTest {

    /** Not a @Configuration, so the starter's component scan of this package does not pick it up. */
    @EnableAutoConfiguration
    static class App {
        /**
         * The bean name must match executors[0].name so the overlay settings (core 1, max 1, queue
         * 1, AbortPolicy) are applied to this pool.
         */
        @Bean
        MyThreadPoolExecutor alarmPool() {
            return ThreadPoolFactory.createThreadPoolTaskExecutor("alarmPool");
        }
    }

    @Test
    void saturatedPoolAlarmsOncePerIntervalAndKind() throws Exception {
        // Keeps both submitted tasks blocked so the pool stays saturated for every cron run.
        CountDownLatch release = new CountDownLatch(1);
        // The receiver starts first because the app's webhook property needs the receiver's
        // local.server.port.
        try (ConfigurableApplicationContext receiver = new SpringApplicationBuilder(DingTalkReceiver.class)
                .properties("server.port=0").run();
             ConfigurableApplicationContext app = new SpringApplicationBuilder(App.class)
                     .properties(
                             "server.port=0",
                             "management.endpoints.web.exposure.include=metrics",
                             "xforce.gen-tool.async.alarm-cron=* * * * * ?",
                             "xforce.gen-tool.async.alarm-interval=60",
                             "xforce.gen-tool.async.executors[0].name=alarmPool",
                             "xforce.gen-tool.async.executors[0].core-pool-size=1",
                             "xforce.gen-tool.async.executors[0].maximum-pool-size=1",
                             "xforce.gen-tool.async.executors[0].queue-capacity=1",
                             "xforce.gen-tool.async.executors[0].rejected-handler=AbortPolicy",
                             "xforce.gen-tool.alarm.notifies[0].notify-id=exception-notify-id",
                             "xforce.gen-tool.alarm.notifies[0].enabled=true",
                             "xforce.gen-tool.alarm.notifies[0].platforms[0].platform=DING",
                             "xforce.gen-tool.alarm.notifies[0].platforms[0].webhook=http://localhost:"
                                     + receiver.getEnvironment().getProperty("local.server.port")
                                     + "/robot/send?access_token=executor")
                     .run()) {
            MyThreadPoolExecutor pool = app.getBean("alarmPool", MyThreadPoolExecutor.class);
            // The first task takes the only thread and the second fills the one queue slot.
            pool.executor().execute(() -> DynamicThreadPoolTest.await(release));
            pool.executor().execute(() -> DynamicThreadPoolTest.await(release));
            // With the thread and the queue both full, AbortPolicy rejects this third task, which
            // makes the rejected count 1.
            assertThrows(RejectedExecutionException.class, () -> pool.executor().execute(() -> { }));

            String metrics = "http://localhost:" + app.getEnvironment().getProperty("local.server.port") + "/actuator/metrics/";
            RestTemplate http = new RestTemplate();
            // One busy thread out of a maximum of one is 100%, above the 80% active threshold; the
            // tag filter limits the metric to alarmPool.
            assertTrue(http.getForObject(metrics + "executor.active?tag=name:alarmPool", String.class).contains("\"value\":1.0"));
            // One queued task in a queue of capacity one is also 100%, so both alarm kinds apply.
            assertTrue(http.getForObject(metrics + "executor.queued?tag=name:alarmPool", String.class).contains("\"value\":1.0"));

            // several cron runs while saturated: one alarm per kind within the interval
            DingTalkReceiver dingTalk = receiver.getBean(DingTalkReceiver.class);
            // Waits up to 200 × 100 ms = 20 s for the first two messages, since the cron fires
            // every second.
            for (int i = 0; i < 200 && dingTalk.messages().size() < 2; i++) {
                Thread.sleep(100);
            }
            // Three more seconds cover about three further cron runs; a duplicate alarm would
            // arrive here because the 60 s interval has not passed.
            Thread.sleep(3000);
            // Each received body holds a text map whose content entry is the alarm text.
            List<String> texts = dingTalk.messages().stream()
                    .map(m -> (String) ((Map<?, ?>) m.get("text")).get("content"))
                    .collect(Collectors.toList());
            assertEquals(2, texts.size(), texts.toString());
            assertEquals(1, texts.stream().filter(t -> t.contains("线程池: alarmPool active thread 超过总线程 > 80%")).count());
            assertEquals(1, texts.stream().filter(t -> t.contains("线程池: alarmPool 排队任务数超过总队列大小 > 80%")).count());
            // Both alarm kinds carry the single rejection counted at the execute call above.
            assertTrue(texts.stream().allMatch(t -> t.contains("rejectTaskCount:1")), texts.toString());
        } finally {
            // Runs even when an assertion fails, so the blocked workers return at once instead of
            // waiting out their 10 s latch timeout.
            release.countDown();
        }
    }
}
