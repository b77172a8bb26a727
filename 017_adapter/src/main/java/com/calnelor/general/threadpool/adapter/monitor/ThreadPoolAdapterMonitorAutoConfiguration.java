/*
 * Exposes Micrometer executor metrics for the executors that each ThreadPoolAdapter bean in the
 * Spring context provides. Spring hands in the context through setApplicationContext, and the bean
 * method later reads it to find the adapters and bind their executors.
 */
package com.calnelor.general.threadpool.adapter.monitor;

import com.calnelor.general.threadpool.adapter.ThreadPoolAdapter;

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
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ThreadPoolAdapterMonitorAutoConfiguration implements ApplicationContextAware {


    /**
     * Stays null until Spring calls setApplicationContext; only the bean method reads it.
     */
    private ApplicationContext applicationContext;

    /**
     * Binds every executor exposed by each ThreadPoolAdapter bean to the global registry,
     * named "<adapter mark>-<executor key>".
     */
    @Bean
    public List<ExecutorServiceMetrics> thirdPartyExecutorServiceMetrics() {
        // Keys are bean names and go unused; with no adapter beans the map is empty and the
        // returned list is empty too.
        Map<String, ThreadPoolAdapter> executorMap =
                applicationContext.getBeansOfType(ThreadPoolAdapter.class);

        // Each adapter's executors become one inner list, and flatMap joins them into a single
        // list.
        return executorMap.entrySet().stream().map(entry ->
            entry.getValue().executors().entrySet().stream().map(e -> {
                // For example, mark "db" and executor key "io" give the name "db-io".
                final ExecutorServiceMetrics esm = new ExecutorServiceMetrics(e.getValue(),
                                                                  entry.getValue().mark() + "-" + e.getKey(), Tags.empty());
                // Binding happens here, when the bean is created, not when the returned list is
                // later used.
                esm.bindTo(Metrics.globalRegistry);
                return esm;
            }).collect(Collectors.toList())
        ).flatMap(Collection::stream).collect(Collectors.toList());
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
