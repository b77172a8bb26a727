/*
 * Touches the TtlMDCAdapter singleton during application context initialization, which Spring runs
 * before the context is refreshed and beans are created.
 */
package com.calnelor.general.starter.logger;

import org.slf4j.TtlMDCAdapter;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class ApplicationInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        TtlMDCAdapter.getInstance();
    }

}
