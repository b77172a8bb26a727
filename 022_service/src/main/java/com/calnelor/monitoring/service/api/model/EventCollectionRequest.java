/*
 * Lombok data carrier of the event-list filters and paging. When the caller sends no paging, it
 * asks for page 1 with 10 rows.
 */
package com.calnelor.monitoring.service.api.model;

import lombok.Data;

/**
 * 事件列表查询条件：current 为页码，size 为每页条数
 */
@Data
public class EventCollectionRequest {

    private Long id;

    private String productLine;

    private String productLineName;

    private String eventType;

    private String eventName;

    private String applyUserName;

    private int current = 1;

    private int size = 10;
}
