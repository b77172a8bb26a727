/*
 * Registers the beans the ultraman package needs. It binds UltramanStoreProperties and scans the
 * whole ultraman package for components. It also defines a labelled Prometheus summary and an
 * ApplicationContextHolder, each only when no matching bean already exists.
 */
package com.calnelor.general.ultraman.configuration;

import com.calnelor.general.common.ApplicationContextHolder;

import io.micrometer.prometheus.PrometheusMeterRegistry;
import io.prometheus.client.Summary;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(value = UltramanStoreProperties.class)
@ComponentScan(basePackages = "com.calnelor.general.ultraman")
public class UltramanAutoConfiguration {

    /**
     * Exposed under the name "ultramanSummary"; callers must supply a value for the single
     * "method" label on every observation. Skipped when a scanned configuration already defines it.
     */
    @ConditionalOnMissingBean(name = "ultramanSummary")
    @Bean("ultramanSummary")
    public Summary oqsSummary(PrometheusMeterRegistry prometheusMeterRegistry) {
        // The summary is registered in the Prometheus collector registry behind the injected
        // Micrometer registry, so it is exported with the Micrometer meters. Registering the same
        // metric name twice in one registry makes register throw.
        return Summary.build()
                .name("ultraman_summary")
                .labelNames("method")
                .help("Ultraman Summary.")
                .register(prometheusMeterRegistry.getPrometheusRegistry());
    }


    /**
     * ApplicationContextHolder bean
     */
    @ConditionalOnMissingBean
    @Bean
    public ApplicationContextHolder generalApplicationContextHolder() {
        // The condition matches by type, so any ApplicationContextHolder defined elsewhere
        // suppresses this one.
        return new ApplicationContextHolder();
    }
}
