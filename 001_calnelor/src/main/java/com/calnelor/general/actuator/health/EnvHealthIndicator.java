/*
 * Actuator health check that always reports up, exposing the JVM system property "env".
 */
package com.calnelor.general.actuator.health;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

public class EnvHealthIndicator extends AbstractHealthIndicator {
    @Override
    protected void doHealthCheck(Health.Builder builder) throws Exception {
        // The detail is published under the key "value".
        builder.up().withDetail("value", System.getProperty("env"));
    }
}
