/*
 * Handles Spring Boot's ApplicationPreparedEvent; the first event sets isInit, and any later event
 * returns at once.
 */
package com.calnelor.general.starter.logger.listener;

import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.context.ApplicationListener;

public class LoggerPreparedEventListener implements ApplicationListener<ApplicationPreparedEvent> {

    private boolean isInit;

    @Override
    public void onApplicationEvent(ApplicationPreparedEvent event) {
        if (isInit) return;
        isInit = true;
    }
}
