/*
 * Lombok data carrier naming the chain code to set on every flow of one trace.
 */
package com.calnelor.monitoring.service.api.model;

import lombok.Data;

/**
 * traceId 绑定链路 chain
 */
@Data
public class EventFlowChainBindRequest {

    private String chain;

    private String traceId;
}
