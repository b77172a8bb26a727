/*
 * Moves one 事件组关系 record between Java fields and a map keyed by the field codes of
 * EntityMeta.EventGroupRelation. toOQSMap writes only the fields that are set, and fromOQSMap
 * reads every field back through OqsValues and returns this same instance.
 */
package com.calnelor.ultraman.app.monitoringplatform.metadata.entity;

import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 事件组关系; {@link #toOQSMap()} and {@link #fromOQSMap(Map)} use the field codes of
 * {@link EntityMeta.EventGroupRelation}.
 */
@Data
public class EventGroupRelation {

    private Long id;

    private Long groupId;

    private Long nodeId;

    private String node;

    /**
     * prevNodeIds and nextNodeIds are kept as single strings, and nothing in this class splits or
     * checks them.
     */
    private String prevNodeIds;

    private String nextNodeIds;

    /**
     * flowId is text, unlike the Long ids above, so a numeric flow id in the map, such as 7L, is
     * read back as its decimal string "7".
     */
    private String flowId;

    /**
     * The fields that are set, by field code.
     */
    public Map<String, Object> toOQSMap() {
        // Null fields add no key, so the map holds only what was set.
        Map<String, Object> map = new HashMap<>();
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupRelation.ID.code(), id);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupRelation.GROUP_ID.code(), groupId);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupRelation.NODE_ID.code(), nodeId);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupRelation.NODE.code(), node);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupRelation.PREV_NODE_IDS.code(), prevNodeIds);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupRelation.NEXT_NODE_IDS.code(), nextNodeIds);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupRelation.FLOW_ID.code(), flowId);
        return map;
    }

    /**
     * Fills this entity from a record map keyed by field code.
     */
    public EventGroupRelation fromOQSMap(Map<String, Object> map) {
        // Every field is overwritten, so absent codes reset fields to null. A groupId stored as
        // "12" reads as 12L, while non-numeric text throws NumberFormatException.
        this.id = OqsValues.asLong(map.get(EntityMeta.EventGroupRelation.ID.code()));
        this.groupId = OqsValues.asLong(map.get(EntityMeta.EventGroupRelation.GROUP_ID.code()));
        this.nodeId = OqsValues.asLong(map.get(EntityMeta.EventGroupRelation.NODE_ID.code()));
        this.node = OqsValues.asString(map.get(EntityMeta.EventGroupRelation.NODE.code()));
        this.prevNodeIds = OqsValues.asString(map.get(EntityMeta.EventGroupRelation.PREV_NODE_IDS.code()));
        this.nextNodeIds = OqsValues.asString(map.get(EntityMeta.EventGroupRelation.NEXT_NODE_IDS.code()));
        this.flowId = OqsValues.asString(map.get(EntityMeta.EventGroupRelation.FLOW_ID.code()));
        return this;
    }
}
