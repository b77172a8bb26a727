package com.calnelor.monitoring.service.infrastructure.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controllers of the monitoring REST API, version 1: a rest controller under {@link #PREFIX}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RestController
@RequestMapping(MonitoringApiV1.PREFIX)
public @interface MonitoringApiV1 {

    /**
     * Every controller with this annotation is mapped under this prefix; EntityCommandTest repeats
     * the literal, so change both together.
     */
    String PREFIX = "/api/monitoring/v1";
}
