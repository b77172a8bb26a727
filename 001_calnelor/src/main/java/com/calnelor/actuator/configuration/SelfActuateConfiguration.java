/*
 * Registers three Spring beans, each built by its no-argument constructor: an environment health
 * indicator and listeners for the application-ready and application-failed events.
 */
package com.calnelor.actuator.configuration;

import com.calnelor.actuator.health.EnvHealthIndicator;
import com.calnelor.listener.ApplicationFailedEventListener;
import com.calnelor.listener.ApplicationReadyEventListener;

import org.springframework.context.annotation.Bean;

public class SelfActuateConfiguration {

    @Bean
    public EnvHealthIndicator envHealthIndicator() {
        return new EnvHealthIndicator();
    }

    /**
     * The method names, not the class names, become the bean names in the context.
     */
    @Bean
    public ApplicationReadyEventListener readApplicationReadyEventListener(){
        return new ApplicationReadyEventListener();
    }

    @Bean
    public ApplicationFailedEventListener readApplicationFailedEventListener(){
        return new ApplicationFailedEventListener();
    }


}
