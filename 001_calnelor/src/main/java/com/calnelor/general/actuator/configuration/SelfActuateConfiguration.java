/*
 * Registers the actuator components with Spring by scanning the actuator package and declaring
 * three beans directly: an environment health indicator, a listener for the application-ready
 * event and a listener for the startup-failed event.
 */
package com.calnelor.general.actuator.configuration;

import com.calnelor.general.actuator.health.EnvHealthIndicator;
import com.calnelor.general.actuator.listener.ApplicationFailedEventListener;
import com.calnelor.general.actuator.listener.ApplicationReadyEventListener;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

@ComponentScan(value = {
        "com.calnelor.general.actuator"
})
public class SelfActuateConfiguration {

    @Bean
    public EnvHealthIndicator envHealthIndicator() {
        return new EnvHealthIndicator();
    }

    @Bean
    public ApplicationReadyEventListener readApplicationReadyEventListener() {
        return new ApplicationReadyEventListener();
    }

    // Because Spring creates this instance through a bean method, the listener's @Autowired
    // AlarmService field is filled in.
    @Bean
    public ApplicationFailedEventListener readApplicationFailedEventListener() {
        return new ApplicationFailedEventListener();
    }

}
