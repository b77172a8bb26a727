/*
 * Declares two Spring bean factory methods, one for ApolloAutoRefreshConfig and one for
 * ApplicationContextHolder.
 */
package com.calnelor.general.apollo.configuration;

import com.calnelor.general.apollo.ApolloAutoRefreshConfig;
import com.calnelor.general.common.ApplicationContextHolder;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

public class ApolloAutoRefreshConfiguration {

    @Bean
    public ApolloAutoRefreshConfig apolloAutoRefreshConfig () {
        return new ApolloAutoRefreshConfig();
    }

    /**
     * Skipped when the context already has an ApplicationContextHolder bean, so one defined
     * elsewhere takes its place; highest precedence puts it first among ordered beans.
     */
    @Bean
    @ConditionalOnMissingBean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public ApplicationContextHolder generalApplicationContextHolder() {
        return new ApplicationContextHolder();
    }
}
