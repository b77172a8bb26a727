/*
 * Enables binding of both logger properties classes and scans the logger package, which picks up
 * the web configuration and the Feign interceptor. It defines an ApplicationContextHolder only
 * when the context does not already contain one.
 */
package com.calnelor.general.starter.logger.configuration;

import com.calnelor.general.common.ApplicationContextHolder;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({LoggerProperties.class, LoggerSupportProperties.class})
@ComponentScan(basePackages = {"com.calnelor.general.starter.logger"})
public class LoggingAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public ApplicationContextHolder generalApplicationContextHolder() {
        return new ApplicationContextHolder();
    }
}
