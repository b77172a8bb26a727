package com.calnelor.xlog.core.model;

/**
 * Stand-in for the xlog library's tenant of a log event.
 */
public class TenantInfo {

    private String tenantId;
    private String tenantName;
    private String tenantCode;
    private String username;
    private String clientId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String toString() {
        return "{tenantId=" + tenantId + ", tenantName=" + tenantName + ", tenantCode=" + tenantCode
                + ", username=" + username + ", clientId=" + clientId + "}";
    }
}
