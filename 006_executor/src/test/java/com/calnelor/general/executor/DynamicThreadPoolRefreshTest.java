package com.calnelor.general.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.general.executor.adapter.ThreadPoolAdapter;
import com.calnelor.general.executor.refresher.event.ConfigDynamicRefreshEvent;
import com.calnelor.general.executor.reject.RejectedAwareHandlerWrapper;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.AdapterThreadPoolProperties;
import com.calnelor.general.executor.thread.configuration.DynamicThreadPoolProperties;
import com.calnelor.general.executor.thread.factory.ThreadPoolFactory;
import com.calnelor.general.executor.util.ThreadPoolExecutorUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.MapConfigurationPropertySource;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * Job 2: a changed executors / adapter-executors setting resizes the running pools and logs the change.
 */
@ExtendWith(OutputCaptureExtension.class)
class DynamicThreadPoolRefreshTest {

    static class MqAdapter implements ThreadPoolAdapter {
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
            ThreadPoolExecutorUtil.safeSetPoolSize(consumer, properties.getCorePoolSize(), properties.getMaximumPoolSize());
            return true;
        }
    }

    /** Not a @Configuration, so the starter's component scan of this package does not pick it up. */
    @EnableAutoConfiguration
    static class App {
        @Bean
        MyThreadPoolExecutor reportPool() {
            return ThreadPoolFactory.createThreadPoolTaskExecutor("reportPool");
        }

        @Bean
        MqAdapter mqAdapter() {
            return new MqAdapter();
        }
    }

    private static final String[] START = {
            "xforce.gen-tool.async.executors[0].name=reportPool",
            "xforce.gen-tool.async.executors[0].core-pool-size=2",
            "xforce.gen-tool.async.executors[0].maximum-pool-size=3",
            "xforce.gen-tool.async.executors[0].queue-capacity=5",
            "xforce.gen-tool.async.adapter-executors[0].mark=mq",
            "xforce.gen-tool.async.adapter-executors[0].name=consumer",
            "xforce.gen-tool.async.adapter-executors[0].core-pool-size=1",
            "xforce.gen-tool.async.adapter-executors[0].maximum-pool-size=1"};

    @Test
    void changedSettingsResizeRunningPools(CapturedOutput output) {
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(App.class)
                .web(WebApplicationType.NONE).properties(START).run()) {
            MyThreadPoolExecutor pool = ctx.getBean("reportPool", MyThreadPoolExecutor.class);
            ThreadPoolExecutor executor = pool.concreteExecutor();
            assertEquals(3, executor.getMaximumPoolSize());

            Properties changed = new Properties();
            for (String line : START) {
                changed.setProperty(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
            changed.setProperty("xforce.gen-tool.async.executors[0].core-pool-size", "6");
            changed.setProperty("xforce.gen-tool.async.executors[0].maximum-pool-size", "7");
            changed.setProperty("xforce.gen-tool.async.executors[0].queue-capacity", "9");
            changed.setProperty("xforce.gen-tool.async.executors[0].keep-alive-time", "20");
            changed.setProperty("xforce.gen-tool.async.executors[0].rejected-handler", "AbortPolicy");
            changed.setProperty("xforce.gen-tool.async.adapter-executors[0].core-pool-size", "2");
            changed.setProperty("xforce.gen-tool.async.adapter-executors[0].maximum-pool-size", "4");
            refresh(ctx, changed);

            assertEquals(6, executor.getCorePoolSize());
            assertEquals(7, executor.getMaximumPoolSize());
            assertEquals(9, executor.getQueue().remainingCapacity());
            assertEquals(20, executor.getKeepAliveTime(TimeUnit.SECONDS));
            assertInstanceOf(ThreadPoolExecutor.AbortPolicy.class,
                    ((RejectedAwareHandlerWrapper) executor.getRejectedExecutionHandler()).getHandler());
            assertTrue(output.getOut().contains("[reportPool] Dynamic thread pool change parameter."));
            assertTrue(output.getOut().contains("corePoolSize: 2 => 6"));
            assertTrue(output.getOut().contains("capacity: 5 => 9"));

            ThreadPoolExecutor consumer = ctx.getBean(MqAdapter.class).consumer;
            assertEquals(2, consumer.getCorePoolSize());
            assertEquals(4, consumer.getMaximumPoolSize());
        }
    }

    /** What the Apollo listener does on a namespace change: rebind the live properties, publish the event. */
    private static void refresh(ConfigurableApplicationContext ctx, Properties changed) {
        DynamicThreadPoolProperties properties = ctx.getBean(DynamicThreadPoolProperties.class);
        new Binder(new MapConfigurationPropertySource(changed))
                .bind(DynamicThreadPoolProperties.PREFIX, Bindable.ofInstance(properties));
        ctx.publishEvent(new ConfigDynamicRefreshEvent(ctx, properties));
    }
}
