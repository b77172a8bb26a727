/*
 * Entry point that starts the monitoring service as a Spring Boot application, with component
 * scanning and auto-configuration rooted at this package.
 */
package com.calnelor.monitoring.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 监控服务启动类
 */
@SpringBootApplication
public class MonitoringServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(MonitoringServiceApplication.class, args);
    }
}
