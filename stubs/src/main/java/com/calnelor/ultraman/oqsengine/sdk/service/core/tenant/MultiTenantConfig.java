package com.calnelor.ultraman.oqsengine.sdk.service.core.tenant;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Stand-in for the entity-store SDK's multi-tenant configuration: which store instance serves
 * each tenant code ({@code ultraman.multi-tenant.tenant-map.<tenant code>=<store instance>}).
 * It exists when {@code ultraman.multi-tenant.enabled=true}.
 */
@ConfigurationProperties(prefix = "ultraman.multi-tenant")
public class MultiTenantConfig {

    private Map<String, String> tenantMap = new HashMap<>();

    public Map<String, String> getTenantMap() {
        return tenantMap;
    }

    public void setTenantMap(Map<String, String> tenantMap) {
        this.tenantMap = tenantMap;
    }
}
