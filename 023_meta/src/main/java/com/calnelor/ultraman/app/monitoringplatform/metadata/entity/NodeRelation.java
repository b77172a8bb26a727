/*
 * Moves one 链路节点关系 record between Java fields and a map keyed by the field codes of
 * EntityMeta.NodeRelation. toOQSMap writes only the fields that are set, and fromOQSMap reads
 * every field back through OqsValues and returns this same instance.
 */
package com.calnelor.ultraman.app.monitoringplatform.metadata.entity;

import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 链路节点关系; {@link #toOQSMap()} and {@link #fromOQSMap(Map)} use the field codes of
 * {@link EntityMeta.NodeRelation}.
 */
@Data
public class NodeRelation {

    private Long id;

    private Long chainId;

    /**
     * chainType is plain text. Nothing in this class checks it against the ChainType codes, so any
     * string is stored and read back as is.
     */
    private String chainType;

    private Long nodeId;

    private String node;

    /**
     * prevNodeIds and nextNodeIds are single strings here, and this class does no splitting or
     * validation of them.
     */
    private String prevNodeIds;

    private String nextNodeIds;

    private String flowId;

    /**
     * The fields that are set, by field code.
     */
    public Map<String, Object> toOQSMap() {
        // Null fields add no key, so the map holds only what was set.
        Map<String, Object> map = new HashMap<>();
        OqsValues.putIfNotNull(map, EntityMeta.NodeRelation.ID.code(), id);
        OqsValues.putIfNotNull(map, EntityMeta.NodeRelation.CHAIN_ID.code(), chainId);
        OqsValues.putIfNotNull(map, EntityMeta.NodeRelation.CHAIN_TYPE.code(), chainType);
        OqsValues.putIfNotNull(map, EntityMeta.NodeRelation.NODE_ID.code(), nodeId);
        OqsValues.putIfNotNull(map, EntityMeta.NodeRelation.NODE.code(), node);
        OqsValues.putIfNotNull(map, EntityMeta.NodeRelation.PREV_NODE_IDS.code(), prevNodeIds);
        OqsValues.putIfNotNull(map, EntityMeta.NodeRelation.NEXT_NODE_IDS.code(), nextNodeIds);
        OqsValues.putIfNotNull(map, EntityMeta.NodeRelation.FLOW_ID.code(), flowId);
        return map;
    }

    /**
     * Fills this entity from a record map keyed by field code.
     */
    public NodeRelation fromOQSMap(Map<String, Object> map) {
        // Every field is overwritten, so absent codes reset fields to null. A chainId stored as
        // 3.0 reads back as 3L.
        this.id = OqsValues.asLong(map.get(EntityMeta.NodeRelation.ID.code()));
        this.chainId = OqsValues.asLong(map.get(EntityMeta.NodeRelation.CHAIN_ID.code()));
        this.chainType = OqsValues.asString(map.get(EntityMeta.NodeRelation.CHAIN_TYPE.code()));
        this.nodeId = OqsValues.asLong(map.get(EntityMeta.NodeRelation.NODE_ID.code()));
        this.node = OqsValues.asString(map.get(EntityMeta.NodeRelation.NODE.code()));
        this.prevNodeIds = OqsValues.asString(map.get(EntityMeta.NodeRelation.PREV_NODE_IDS.code()));
        this.nextNodeIds = OqsValues.asString(map.get(EntityMeta.NodeRelation.NEXT_NODE_IDS.code()));
        this.flowId = OqsValues.asString(map.get(EntityMeta.NodeRelation.FLOW_ID.code()));
        return this;
    }
}
