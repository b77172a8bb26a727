/*
 * Starts a non-web context with three named pools and property overlays, then checks the applied
 * settings. It also forces one rejection and confirms it is counted through
 * DynamicThreadPoolManager's plugin. A TransmittableThreadLocal value must reach a worker thread
 * that already exists. A scheduled pool gets its core size, and an invalid overlay leaves a pool
 * on its defaults. The await helper is shared with AsyncThreadPoolMonitorTest.
 */
package com.calnelor.general.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.calnelor.general.executor.plugin.TaskRejectCountRecordPlugin;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.factory.ThreadPoolFactory;
import com.calnelor.general.executor.thread.queue.ResizableCapacityLinkedBlockingQueue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * Named TTL pools from ThreadPoolFactory get the xforce.gen-tool.async.executors overlay at start.
 * Needs --add-opens java.base/java.util.concurrent=ALL-UNNAMED (surefire argLine) for the queue swap.
 */
class DynamicThreadPoolTest {

    /** Not a @Configuration, so the starter's component scan of this package does not pick it up. */
    @EnableAutoConfiguration
    static class Pools {
        @Bean
        MyThreadPoolExecutor orderPool() {
            return ThreadPoolFactory.createThreadPoolTaskExecutor("orderPool");
        }

        @Bean
        MyThreadPoolExecutor orderSchedule() {
            return ThreadPoolFactory.createScheduledThreadPoolExecutor("orderSchedule");
        }

        /**
         * Its overlay has core 9 above max 2, so this pool shows the fallback to built-in values.
         */
        @Bean
        MyThreadPoolExecutor badPool() {
            return ThreadPoolFactory.createThreadPoolTaskExecutor("badPool");
        }
    }

    @Test
    void overlayAppliedAtStart() throws Exception {
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(Pools.class)
                .web(WebApplicationType.NONE)
                .properties(
                        // core above the default maximum (cores * 2): needs the safe resize order
                        "xforce.gen-tool.async.executors[0].name=orderPool",
                        "xforce.gen-tool.async.executors[0].core-pool-size=6",
                        "xforce.gen-tool.async.executors[0].maximum-pool-size=8",
                        "xforce.gen-tool.async.executors[0].queue-capacity=2",
                        "xforce.gen-tool.async.executors[0].keep-alive-time=30",
                        "xforce.gen-tool.async.executors[0].rejected-handler=AbortPolicy",
                        "xforce.gen-tool.async.executors[1].name=orderSchedule",
                        "xforce.gen-tool.async.executors[1].core-pool-size=3",
                        "xforce.gen-tool.async.executors[1].maximum-pool-size=3",
                        // core > max: logged, the pool keeps its built-in settings and queue, the service starts
                        "xforce.gen-tool.async.executors[2].name=badPool",
                        "xforce.gen-tool.async.executors[2].core-pool-size=9",
                        "xforce.gen-tool.async.executors[2].maximum-pool-size=2",
                        "xforce.gen-tool.async.executors[2].queue-capacity=3")
                .run()) {
            // The bean and the registry entry must be the same instance, so lookups by name reach
            // the pool Spring created.
            MyThreadPoolExecutor pool = ctx.getBean("orderPool", MyThreadPoolExecutor.class);
            ThreadPoolExecutor executor = pool.concreteExecutor();
            assertSame(pool, DynamicThreadPoolManager.getMyThreadPoolExecutor("orderPool"));
            assertEquals(6, executor.getCorePoolSize());
            assertEquals(8, executor.getMaximumPoolSize());
            assertEquals(30, executor.getKeepAliveTime(TimeUnit.SECONDS));
            // Queue capacity can be set only because the pool uses this resizable queue.
            assertInstanceOf(ResizableCapacityLinkedBlockingQueue.class, executor.getQueue());
            assertEquals(2, executor.getQueue().remainingCapacity());

            // 8 threads busy + 2 queued, the 11th task meets AbortPolicy and is counted
            CountDownLatch release = new CountDownLatch(1);
            // Tasks 1–6 start core threads and tasks 7–8 fill the two queue slots. Tasks 9–10 then
            // find the queue full and add threads 7 and 8, up to the max.
            for (int i = 0; i < 10; i++) {
                pool.executor().execute(() -> await(release));
            }
            assertThrows(RejectedExecutionException.class, () -> pool.executor().execute(() -> { }));
            release.countDown();
            // The rejection counter lives in the pool's plugin manager, looked up by plugin id and
            // type; it reads 1 for the one rejected task.
            assertEquals(1L, DynamicThreadPoolManager.threadPoolPluginSupport("orderPool").get().getThreadPoolPluginManager()
                    .getPluginOfType(TaskRejectCountRecordPlugin.PLUGIN_ID, TaskRejectCountRecordPlugin.class).get().getRejectCountNum());

            // Waits up to 100 × 50 ms = 5 s for the ten tasks to finish, so the next task runs on
            // an existing worker rather than waiting in the queue.
            for (int i = 0; i < 100 && executor.getCompletedTaskCount() < 10; i++) {
                Thread.sleep(50);
            }

            // TTL: the submitter's value reaches the (already started) named worker thread
            TransmittableThreadLocal<String> tenant = new TransmittableThreadLocal<>();
            // Set after the workers were created, so thread inheritance cannot carry it; only
            // capture at submit time can.
            tenant.set("t-1");
            CompletableFuture<String> seen = new CompletableFuture<>();
            pool.executor().execute(() -> seen.complete(Thread.currentThread().getName() + "/" + tenant.get()));
            assertTrue(seen.get(5, TimeUnit.SECONDS).matches("orderPool-\\d+/t-1"));

            // The scheduled pool takes core 3 from executors[1].
            assertEquals(3, ctx.getBean("orderSchedule", MyThreadPoolExecutor.class).concreteExecutor().getCorePoolSize());

            ThreadPoolExecutor bad = ctx.getBean("badPool", MyThreadPoolExecutor.class).concreteExecutor();
            // Defaults depend on the machine: with 4 processors they are core 5, max 8 and a queue
            // of 5120.
            assertEquals(Runtime.getRuntime().availableProcessors() + 1, bad.getCorePoolSize());
            assertEquals(Runtime.getRuntime().availableProcessors() * 2, bad.getMaximumPoolSize());
            assertEquals(5 * 1024, bad.getQueue().remainingCapacity());
        }
    }

    static void await(CountDownLatch latch) {
        try {
            // Bounded wait, so a blocked task ends within 10 s even if the latch is never counted
            // down.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the pool worker can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
