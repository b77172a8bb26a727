package com.calnelor.xlog.core.model.impl;

import com.calnelor.xlog.core.model.TenantInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the xlog library's log event of one entity-store call: what was called, with what,
 * what came back, for which tenant, and extra values by name.
 */
public class UltramanLogEvent {

    private String name;
    private String type;
    private String storeName;
    private String traceId;
    private long startTimestamp = System.currentTimeMillis();
    private String method;
    private String entityCode;
    private String requestText;
    private int requestSize;
    private String responseText;
    private int responseSize;
    private boolean successful;
    private Throwable throwable;
    private TenantInfo tenantInfo;
    private final Map<String, Object> extValues = new LinkedHashMap<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }

    public String getRequestText() {
        return requestText;
    }

    public void setRequestText(String requestText) {
        this.requestText = requestText;
    }

    public void setRequestSize(int requestSize) {
        this.requestSize = requestSize;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public void setResponseSize(int responseSize) {
        this.responseSize = responseSize;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public TenantInfo getTenantInfo() {
        return tenantInfo;
    }

    public void setTenantInfo(TenantInfo tenantInfo) {
        this.tenantInfo = tenantInfo;
    }

    public void setExtValue(String key, Object value) {
        extValues.put(key, value);
    }

    @Override
    public String toString() {
        return "UltramanLogEvent{name=" + name + ", type=" + type + ", storeName=" + storeName + ", traceId=" + traceId
                + ", startTimestamp=" + startTimestamp + ", method=" + method + ", entityCode=" + entityCode
                + ", requestText=" + requestText + ", requestSize=" + requestSize + ", responseText=" + responseText
                + ", responseSize=" + responseSize + ", successful=" + successful + ", throwable=" + throwable
                + ", tenantInfo=" + tenantInfo + ", extValues=" + extValues + "}";
    }
}
