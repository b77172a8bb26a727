/*
 * Lombok data carrier of one monitoring event taken from a span, with its chain, trace, type,
 * status and timing. Tenant, audit and delete-flag fields sit beside them.
 */
package com.calnelor.monitoring.service.api.model;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Data;

/**
 * 监控事件：一个 span 的属性，traceData 为 "traceData." 开头的属性
 */
@Data
public class MonitorEvent {

    private String chain;

    private String traceId;

    private String eventType;

    private String indexData;

    /**
     * Boxed, so a span without an interval leaves this null rather than zero.
     */
    private Long interval;

    private String statusCode;

    private String ip;

    private Map<String, String> traceData;

    private Long tenantId;

    private String tenantCode;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    private Long createUserId;

    private Long updateUserId;

    private String createUserName;

    private String updateUserName;

    private String deleteFlag;
}
