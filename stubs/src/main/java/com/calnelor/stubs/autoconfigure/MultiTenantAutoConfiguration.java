package com.calnelor.stubs.autoconfigure;

import com.calnelor.ultraman.oqsengine.sdk.service.core.tenant.MultiTenantConfig;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Creates the entity-store SDK stand-in's multi-tenant configuration when
 * {@code ultraman.multi-tenant.enabled=true}, as the SDK does when several store instances serve
 * the tenants.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "ultraman.multi-tenant", name = "enabled", havingValue = "true")
@EnableConfigurationProperties(MultiTenantConfig.class)
public class MultiTenantAutoConfiguration {
}
