/*
 * Drives live reconfiguration through Apollo: release writes a properties file into a temp
 * directory served by the config server app, and the app reads it through apollo-client. The first
 * release sets the starting values. The second grows reportPool and the mq adapter's consumer
 * pool, and the test polls until the change lands. The third sets core above max, and the test
 * expects reportPool to keep every setting. Log output is captured so the test can check the
 * change and failure messages.
 */
package com.calnelor.general.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.general.executor.adapter.ThreadPoolAdapter;
import com.calnelor.general.executor.reject.RejectedAwareHandlerWrapper;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.AdapterThreadPoolProperties;
import com.calnelor.general.executor.thread.factory.ThreadPoolFactory;
import com.calnelor.general.executor.util.ThreadPoolExecutorUtil;
import com.calnelor.stubs.server.ApolloConfigServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * A change of the executors / adapter-executors settings in Apollo (the stand-in config
 * service, through the real apollo-client) resizes the running pools and logs the change.
 */
@ExtendWith(OutputCaptureExtension.class)
class DynamicThreadPoolRefreshTest {

    /**
     * Key prefixes that bind the written values to the first executor entry and the first adapter
     * entry.
     */
    private static final String POOL = "xforce.gen-tool.async.executors[0].";
    private static final String ADAPTER = "xforce.gen-tool.async.adapter-executors[0].";

    /**
     * Static so that one directory holds the served properties file and the apollo cache for the
     * whole class.
     */
    @TempDir
    static Path dir;

    /**
     * Adapter whose mark "mq" and executor key "consumer" match the adapter-executors entry
     * written by release.
     */
    static class MqAdapter implements ThreadPoolAdapter {
        /**
         * Starts at core 1, max 1; the adapter entry then resizes it.
         */
        final ThreadPoolExecutor consumer = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

        @Override
        public String mark() {
            return "mq";
        }

        @Override
        public Map<String, ExecutorService> executors() {
            return Collections.singletonMap("consumer", consumer);
        }

        @Override
        public boolean updateThreadPool(AdapterThreadPoolProperties properties) {
            // With core 1 and the new values 2/4, max 4 is not below the current core 1, so max is
            // set to 4 first and then core to 2.
            ThreadPoolExecutorUtil.safeSetPoolSize(consumer, properties.getCorePoolSize(), properties.getMaximumPoolSize());
            return true;
        }
    }

    /** Not a @Configuration, so the starter's component scan of this package does not pick it up. */
    @EnableAutoConfiguration
    static class App {
        /**
         * Named reportPool to match executors[0].name in the released file.
         */
        @Bean
        MyThreadPoolExecutor reportPool() {
            return ThreadPoolFactory.createThreadPoolTaskExecutor("reportPool");
        }

        @Bean
        MqAdapter mqAdapter() {
            return new MqAdapter();
        }
    }

    @Test
    void apolloChangeResizesRunningPools(CapturedOutput output) throws Exception {
        // Written before the config server starts, so the first fetch already sees core 2, max 3,
        // capacity 5.
        release("2", "3", "5", "CallerRunsPolicy", "1", "1");
        // The app finds the config server through apollo.meta on its random port; bootstrap loads
        // the application namespace before the beans are created.
        try (ConfigurableApplicationContext server = new SpringApplicationBuilder(ApolloConfigServer.class)
                .run("--server.port=0", "--apollo.stub.dir=" + dir);
             ConfigurableApplicationContext app = new SpringApplicationBuilder(App.class)
                     .web(WebApplicationType.NONE)
                     .run("--app.id=executor-refresh-test",
                             "--apollo.meta=http://localhost:" + server.getEnvironment().getProperty("local.server.port"),
                             "--apollo.cache-dir=" + dir.resolve("cache"),
                             "--apollo.bootstrap.enabled=true",
                             "--apollo.bootstrap.namespaces=application")) {
            ThreadPoolExecutor executor = app.getBean("reportPool", MyThreadPoolExecutor.class).concreteExecutor();
            assertEquals(3, executor.getMaximumPoolSize());
            // The queue is empty, so its remaining capacity equals the configured capacity of 5.
            assertEquals(5, executor.getQueue().remainingCapacity());

            // Grows core 2→6, max 3→7 and capacity 5→9, and switches the rejected handler; the
            // loop polls for up to 40 s.
            release("6", "7", "9", "AbortPolicy", "2", "4");
            for (int i = 0; i < 400 && executor.getCorePoolSize() != 6; i++) {
                Thread.sleep(100);
            }

            // The new core 6 is above the old max 3, and the JDK rejects a core above the max, so
            // this passes only if max is raised before core.
            assertEquals(6, executor.getCorePoolSize());
            assertEquals(7, executor.getMaximumPoolSize());
            assertEquals(9, executor.getQueue().remainingCapacity());
            // The pool's handler is a wrapper; the configured policy is read through getHandler.
            assertInstanceOf(ThreadPoolExecutor.AbortPolicy.class,
                    ((RejectedAwareHandlerWrapper) executor.getRejectedExecutionHandler()).getHandler());
            assertTrue(output.getOut().contains("[reportPool] Dynamic thread pool change parameter."));
            assertTrue(output.getOut().contains("corePoolSize: 2 => 6"));
            assertTrue(output.getOut().contains("capacity: 5 => 9"));

            ThreadPoolExecutor consumer = app.getBean(MqAdapter.class).consumer;
            // The same release carries the adapter values, so this loop waits only up to 5 s.
            for (int i = 0; i < 50 && consumer.getMaximumPoolSize() != 4; i++) {
                Thread.sleep(100);
            }
            assertEquals(2, consumer.getCorePoolSize());
            assertEquals(4, consumer.getMaximumPoolSize());

            // core above max is refused: the pool keeps all its settings
            release("9", "2", "3", "AbortPolicy", "2", "4");
            // Waits up to 40 s for the failure log line that names the pool.
            for (int i = 0; i < 400 && !output.getOut().contains("executorName:reportPool"); i++) {
                Thread.sleep(100);
            }
            assertTrue(output.getOut().contains("Failed to refresh thread pool configuration. executorName:reportPool"));
            // Capacity 3 from the refused release was not applied either, so the whole update is
            // dropped, not only the sizes.
            assertEquals(6, executor.getCorePoolSize());
            assertEquals(7, executor.getMaximumPoolSize());
            assertEquals(9, executor.getQueue().remainingCapacity());
        }
    }

    /**
     * Writes reportPool's core, max, capacity and rejected handler, plus the mq adapter's consumer
     * core and max, as one properties file.
     */
    private static void release(String core, String max, String capacity, String rejected,
                                String adapterCore, String adapterMax) throws Exception {
        // written aside and moved in, so the config service never reads half a file
        Files.move(Files.writeString(dir.resolve("application.tmp"), POOL + "name=reportPool\n"
                + POOL + "core-pool-size=" + core + "\n" + POOL + "maximum-pool-size=" + max + "\n"
                + POOL + "queue-capacity=" + capacity + "\n" + POOL + "rejected-handler=" + rejected + "\n"
                + ADAPTER + "mark=mq\n" + ADAPTER + "name=consumer\n"
                + ADAPTER + "core-pool-size=" + adapterCore + "\n" + ADAPTER + "maximum-pool-size=" + adapterMax + "\n"),
                dir.resolve("application.properties"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
