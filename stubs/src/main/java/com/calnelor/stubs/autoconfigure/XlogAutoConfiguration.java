package com.calnelor.stubs.autoconfigure;

import com.calnelor.xlog.logsender.model.LogSender;
import com.calnelor.xlog.springboot.autoconfiguration.model.XlogProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Creates the xlog stand-in's beans where the xlog library's starter would: its settings and the
 * log sender.
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(XlogProperties.class)
public class XlogAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public LogSender logSender() {
        return new LogSender();
    }
}
