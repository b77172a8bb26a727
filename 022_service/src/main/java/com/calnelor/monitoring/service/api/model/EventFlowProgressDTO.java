/*
 * Carries one chain's progress for a trace: the chain's identity, its flow definition and the node
 * relations that make up the flow.
 */
package com.calnelor.monitoring.service.api.model;

import java.util.List;

import lombok.Data;

@Data
public class EventFlowProgressDTO {

    private Long id;

    private Long chainId;

    private String traceId;

    private String chain;

    private String chainName;

    private List<NodeRelationDTO> relations;

    private String flowDefinition;

}
