/*
 * Handles Spring Boot's startup-failure event by logging the exception and, if a notice sender
 * bean exists, sending it an ExceptionNotice tagged with the application name and a fixed trace
 * text.
 */
package com.calnelor.listener;

import com.calnelor.xplatalarm.content.ExceptionNotice;
import com.calnelor.xplatalarm.message.INoticeSendComponent;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.context.ApplicationListener;

public class ApplicationFailedEventListener implements ApplicationListener<ApplicationFailedEvent> {

    private static final Logger log = LoggerFactory.getLogger(ApplicationFailedEventListener.class);

    /**
     * Falls back to an empty string when spring.application.name is unset, leaving the notice's
     * project blank.
     */
    @Value("${spring.application.name:}")
    String appName;

    /**
     * Optional injection lets this bean be created without a sender; sendAlarm then does nothing.
     */
    @Autowired
    private Optional<INoticeSendComponent> noticeSendComponent;

    @Override
    public void onApplicationEvent(ApplicationFailedEvent event) {
        // Exceptions from building or sending the alarm are caught and only logged, so they never
        // leave the event handler.
        try {
            log.error("系统启动失败......", event.getException());
            sendAlarm(event.getException());
        } catch (Exception e) {
            log.error("告警异常", e);
        }
    }

    private void sendAlarm(Throwable ex) {
        noticeSendComponent.ifPresent(e -> {
            ExceptionNotice exceptionNotice = new ExceptionNotice(ex, "com.calnelor");
            exceptionNotice.setTraceId("application startup failed");
            exceptionNotice.setProject(appName);
            e.send(exceptionNotice);
        });
    }

}
