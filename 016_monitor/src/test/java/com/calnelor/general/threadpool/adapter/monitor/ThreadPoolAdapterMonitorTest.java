/*
 * Checks that the monitoring auto-configuration registers executor.* gauges for the pools behind
 * ThreadPoolAdapter beans, tagged with mark and pool name joined by a dash. It then checks that an
 * adapter published later through ThreadPoolReadyEvent gets the same gauges. PoolAdapter wraps one
 * fixed-size pool with a bounded queue of 10. The App bean supplies the "mq" adapter at startup,
 * and the test publishes the "sqs" one after the context is running.
 */
package com.calnelor.general.threadpool.adapter.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calnelor.general.executor.adapter.ThreadPoolAdapter;
import com.calnelor.general.executor.thread.configuration.AdapterThreadPoolProperties;
import com.calnelor.general.threadpool.adapter.monitor.event.ThreadPoolReadyEvent;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * executor.* metrics for the pools of every ThreadPoolAdapter bean and of adapters that
 * announce themselves later with ThreadPoolReadyEvent.
 */
class ThreadPoolAdapterMonitorTest {

    /**
     * Holds exactly one named pool with equal core and max size, so the core gauge equals the core
     * argument; its queue capacity of 10 leaves 10 remaining while idle.
     */
    static class PoolAdapter implements ThreadPoolAdapter {
        private final String mark;
        private final Map<String, ExecutorService> executors;

        PoolAdapter(String mark, String name, int core) {
            this.mark = mark;
            this.executors = Collections.singletonMap(name,
                    new ThreadPoolExecutor(core, core, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10)));
        }

        @Override
        public String mark() {
            return mark;
        }

        @Override
        public Map<String, ExecutorService> executors() {
            return executors;
        }

        @Override
        public boolean updateThreadPool(AdapterThreadPoolProperties properties) {
            // Always reports that nothing was resized, since these tests only read the pools.
            return false;
        }
    }

    @Configuration
    @EnableAutoConfiguration
    static class App {
        @Bean
        ThreadPoolAdapter consumerAdapter() {
            // Expected under the tag name "mq-consumer" with a core size of 2.
            return new PoolAdapter("mq", "consumer", 2);
        }
    }

    @Test
    void adapterPoolsGetMetrics() {
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(App.class)
                .web(WebApplicationType.NONE).run()) {
            MeterRegistry registry = ctx.getBean(MeterRegistry.class);
            assertEquals(2.0, registry.get("executor.pool.core").tag("name", "mq-consumer").gauge().value());

            // find(...).gauge() returns null instead of throwing, which shows the sqs pool is not
            // measured before the event; get would throw here.
            assertNull(registry.find("executor.pool.core").tag("name", "sqs-orders").gauge());
            ctx.publishEvent(new ThreadPoolReadyEvent(new PoolAdapter("sqs", "orders", 3)));
            // Gauges for the published adapter appear without a restart, named "sqs-orders" from
            // mark "sqs" and pool "orders".
            assertEquals(3.0, registry.get("executor.pool.core").tag("name", "sqs-orders").gauge().value());
            // Nothing was submitted, so the whole capacity of 10 is still free.
            assertEquals(10.0, registry.get("executor.queue.remaining").tag("name", "sqs-orders").gauge().value());
        }
    }
}
