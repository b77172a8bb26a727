/*
 * Registers the SQS thread-pool adapter, plus the ApplicationContextHolder it publishes events
 * through unless another holder bean already exists.
 */
package com.calnelor.general.threadpool.adapter.sqs.configuration;

import com.calnelor.general.common.ApplicationContextHolder;
import com.calnelor.general.threadpool.adapter.sqs.SQSThreadpoolAdapter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SQSThreadPoolAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public ApplicationContextHolder generalApplicationContextHolder() {
        return new ApplicationContextHolder();
    }

    /**
     * The adapter bean exists only when xplat.aws.profile.accessKey is set to a value other than
     * false; without it no SQS pools are exposed.
     */
    @Bean
    @ConditionalOnProperty(name = "xplat.aws.profile.accessKey")
    public SQSThreadpoolAdapter sqsThreadpoolAdapter() {
        return new SQSThreadpoolAdapter();
    }
}
