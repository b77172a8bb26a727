/*
 * Sends a startup notice once Spring Boot reports the application ready. It reads the overall
 * actuator health status, or UNKNOWN when no health endpoint is available, and passes it with the
 * host name to AlarmService under the STARTUP notify id.
 */
package com.calnelor.general.actuator.listener;

import com.calnelor.general.alarm.message.IpUtil;
import com.calnelor.general.alarm.message.NotifyId;
import com.calnelor.general.alarm.message.handler.content.AlarmConstants;
import com.calnelor.general.alarm.service.AlarmService;

import io.vavr.Tuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.HealthEndpoint;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;

/**
 * ApplicationReadyEventListener
 * <p/>
 * <p/> 启动完成后发送服务上线通知
 */
public class ApplicationReadyEventListener implements ApplicationListener<ApplicationReadyEvent> {

    private static final Logger log = LoggerFactory.getLogger(ApplicationReadyEventListener.class);

    @Autowired
    private AlarmService alarmService;

    /**
     * Optional: it stays null when the actuator health endpoint is not exposed. sendNotice checks
     * for that case.
     */
    @Autowired(required = false)
    private HealthEndpoint healthEndpoint;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // Catching every exception keeps a failed notice, such as an unreachable webhook or a
        // failing health check, from propagating out of the ready event.
        try {
            log.info("系统启动成功......");
            sendNotice();
        } catch (Exception e) {
            log.error("通知异常", e);
        }
    }

    /**
     * 健康状态取 actuator health 的整体状态，health 端点未开放时为 UNKNOWN
     */
    private void sendNotice() {
        // The health call runs every health indicator, so the status reflects the whole
        // application at ready time.
        String health = healthEndpoint == null ? Status.UNKNOWN.getCode() : healthEndpoint.health().getStatus().getCode();
        alarmService.sendNotice(NotifyId.STARTUP, IpUtil.getHostname(), "application startup",
                Tuple.of(AlarmConstants.HEALTH_INFO, health));
    }
}
