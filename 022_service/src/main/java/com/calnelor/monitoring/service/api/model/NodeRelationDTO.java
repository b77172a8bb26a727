/*
 * Describes one node in a flow, with its level, its receive status and lists of the node ids
 * before and after it.
 */
package com.calnelor.monitoring.service.api.model;

import java.util.List;

import lombok.Data;

@Data
public class NodeRelationDTO {

    private Long id;

    private Long nodeId;

    private String flowId;

    private String node;

    private String nodeName;

    private Integer level;

    private Integer receiveStatus;

    private List<Long> prevNodeIds;

    private List<Long> nextNodeIds;

}
