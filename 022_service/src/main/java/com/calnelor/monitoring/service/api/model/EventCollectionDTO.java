/*
 * Lombok data carrier for the id, type and name of one event.
 */
package com.calnelor.monitoring.service.api.model;

import lombok.Data;

@Data
public class EventCollectionDTO {

    private Long id;

    private String eventType;

    private String eventName;
}
