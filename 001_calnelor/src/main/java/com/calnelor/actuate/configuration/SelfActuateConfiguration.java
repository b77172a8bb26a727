/*
 * Registers one EnvHealthIndicator bean, created with its no-argument constructor.
 */
package com.calnelor.actuate.configuration;

import com.calnelor.actuate.health.EnvHealthIndicator;

import org.springframework.context.annotation.Bean;

public class SelfActuateConfiguration {

    /**
     * Bean name defaults to the method name, envHealthIndicator.
     */
    @Bean
    public EnvHealthIndicator envHealthIndicator() {
        return new EnvHealthIndicator();
    }
}
