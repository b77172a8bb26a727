/*
 * Binds Micrometer executor metrics into the global registry for the executors exposed by
 * ThreadPoolAdapter implementations, along two paths: the bean method covers adapters already
 * registered as beans, and the event listener covers any adapter announced later through a
 * ThreadPoolReadyEvent. Both paths name each meter set as the adapter's mark, a hyphen and the
 * executor's map key, with no extra tags. The bean method reads the context stored by
 * setApplicationContext, so that callback must run first.
 */
package com.calnelor.general.threadpool.adapter.monitor;

import com.calnelor.general.executor.adapter.ThreadPoolAdapter;
import com.calnelor.general.threadpool.adapter.monitor.event.ThreadPoolReadyEvent;

import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.jvm.ExecutorServiceMetrics;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ThreadPoolAdapterMonitorAutoConfiguration implements ApplicationContextAware, ApplicationListener<ThreadPoolReadyEvent> {

    private ApplicationContext applicationContext;

    @Bean
    public List<ExecutorServiceMetrics> thirdPartyExecutorServiceMetrics() {
        // Only adapters defined as beans at this moment are found; with none, the method returns
        // an empty list.
        Map<String, ThreadPoolAdapter> executorMap = applicationContext.getBeansOfType(ThreadPoolAdapter.class);
        return executorMap.entrySet().stream()
                .map(entry -> entry.getValue().executors().entrySet().stream().map(e -> {
                    ExecutorServiceMetrics esm = new ExecutorServiceMetrics(e.getValue(),
                            entry.getValue().mark() + "-" + e.getKey(), Tags.empty());
                    esm.bindTo(Metrics.globalRegistry);
                    return esm;
                }).collect(Collectors.toList())).flatMap(Collection::stream).collect(Collectors.toList());
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onApplicationEvent(ThreadPoolReadyEvent event) {
        // Meters are bound without being kept, unlike the bean path, which returns them.
        event.getThreadPoolAdapter().executors().entrySet().stream().forEach(e -> {
            ExecutorServiceMetrics esm = new ExecutorServiceMetrics(e.getValue(),
                    event.getThreadPoolAdapter().mark() + "-" + e.getKey(), Tags.empty());
            esm.bindTo(Metrics.globalRegistry);
        });
    }
}
