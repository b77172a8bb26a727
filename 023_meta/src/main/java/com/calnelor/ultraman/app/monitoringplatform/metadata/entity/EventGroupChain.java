package com.calnelor.ultraman.app.monitoringplatform.metadata.entity;

import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 事件组链路; {@link #toOQSMap()} and {@link #fromOQSMap(Map)} use the field codes of
 * {@link EntityMeta.EventGroupChain}.
 */
@Data
public class EventGroupChain {

    /**
     * Unlike EventChain, this entity has no tenant field, so its map never carries a tenant code.
     */
    private Long id;

    private String chain;

    private String chainName;

    private String flowDefinition;

    /**
     * The fields that are set, by field code.
     */
    public Map<String, Object> toOQSMap() {
        // Null fields are skipped, so a chain with only code and name writes just those two codes.
        Map<String, Object> map = new HashMap<>();
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupChain.ID.code(), id);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupChain.CHAIN.code(), chain);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupChain.CHAIN_NAME.code(), chainName);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroupChain.FLOW_DEFINITION.code(), flowDefinition);
        return map;
    }

    /**
     * Fills this entity from a record map keyed by field code.
     */
    public EventGroupChain fromOQSMap(Map<String, Object> map) {
        // Every field is reassigned from the map. Returning this lets the call follow a
        // constructor.
        this.id = OqsValues.asLong(map.get(EntityMeta.EventGroupChain.ID.code()));
        this.chain = OqsValues.asString(map.get(EntityMeta.EventGroupChain.CHAIN.code()));
        this.chainName = OqsValues.asString(map.get(EntityMeta.EventGroupChain.CHAIN_NAME.code()));
        this.flowDefinition = OqsValues.asString(map.get(EntityMeta.EventGroupChain.FLOW_DEFINITION.code()));
        return this;
    }
}
