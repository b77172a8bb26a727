/*
 * Defines a Prometheus summary that DataStorageLog uses to record call latency for each method,
 * labelled by method name and registered in the registry that backs Micrometer's Prometheus
 * registry.
 */
package com.calnelor.general.ultraman.configuration;

import io.micrometer.prometheus.PrometheusMeterRegistry;
import io.prometheus.client.Summary;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PrometheusConfiguration {

    @Bean("ultramanSummary")
    public Summary oqsSummary(PrometheusMeterRegistry prometheusMeterRegistry) {
        // Registering the summary in the underlying Prometheus registry lets it be scraped
        // alongside Micrometer's meters, and the single "method" label means every observation
        // must supply exactly one label value.
        return Summary.build().name("ultraman_summary")
            .labelNames("method")
            .help("Ultraman Summary.")
            .register(prometheusMeterRegistry.getPrometheusRegistry());
    }

}
