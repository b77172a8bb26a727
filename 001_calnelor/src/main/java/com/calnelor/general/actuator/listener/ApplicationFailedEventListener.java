/*
 * Reacts to a failed Spring Boot startup by logging the startup exception and then raising an
 * alarm with a fixed message through AlarmService. Logging and alarming share one try block, so an
 * Exception thrown by either is logged and not propagated.
 */
package com.calnelor.general.actuator.listener;

import com.calnelor.general.alarm.service.AlarmService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.context.ApplicationListener;

/**
 * ApplicationFailedEventListener
 * <p/>
 * <p/> 记录启动异常事件
 */
public class ApplicationFailedEventListener implements ApplicationListener<ApplicationFailedEvent> {

    private static final Logger log = LoggerFactory.getLogger(ApplicationFailedEventListener.class);

    /**
     * Spring injects this field, so alarms work only when the instance is a Spring bean.
     */
    @Autowired
    private AlarmService alarmService;

    @Override
    public void onApplicationEvent(ApplicationFailedEvent event) {
        try {
            log.error("系统启动失败......", event.getException());
            sendAlarm(event.getException());
        } catch (Exception e) {
            log.error("告警异常", e);
        }
    }

    private void sendAlarm(Throwable ex) {
        // Sends the original startup exception with the fixed text.
        alarmService.alarm("application startup failed", ex);
    }
}
