package com.calnelor.ultraman.app.monitoringplatform.metadata.entity;

import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 事件链路; {@link #toOQSMap()} and {@link #fromOQSMap(Map)} use the field codes of
 * {@link EntityMeta.EventChain}.
 */
@Data
public class EventChain {

    private Long id;

    private String chain;

    private String chainName;

    private String flowDefinition;

    private Long tenantId;

    /**
     * The fields that are set, by field code.
     */
    public Map<String, Object> toOQSMap() {
        // Only set fields are written, so the map fits a partial write. Unset fields are left out
        // rather than sent as null.
        Map<String, Object> map = new HashMap<>();
        OqsValues.putIfNotNull(map, EntityMeta.EventChain.ID.code(), id);
        OqsValues.putIfNotNull(map, EntityMeta.EventChain.CHAIN.code(), chain);
        OqsValues.putIfNotNull(map, EntityMeta.EventChain.CHAIN_NAME.code(), chainName);
        OqsValues.putIfNotNull(map, EntityMeta.EventChain.FLOW_DEFINITION.code(), flowDefinition);
        // Unlike EventGroupChain, this entity carries a tenant, which decides which tenant's
        // chains it belongs to.
        OqsValues.putIfNotNull(map, EntityMeta.EventChain.TENANT_ID.code(), tenantId);
        return map;
    }

    /**
     * Fills this entity from a record map keyed by field code.
     */
    public EventChain fromOQSMap(Map<String, Object> map) {
        // Every field is assigned, even those whose code is absent from the map. Returning this
        // allows new EventChain().fromOQSMap(map).
        this.id = OqsValues.asLong(map.get(EntityMeta.EventChain.ID.code()));
        this.chain = OqsValues.asString(map.get(EntityMeta.EventChain.CHAIN.code()));
        this.chainName = OqsValues.asString(map.get(EntityMeta.EventChain.CHAIN_NAME.code()));
        this.flowDefinition = OqsValues.asString(map.get(EntityMeta.EventChain.FLOW_DEFINITION.code()));
        this.tenantId = OqsValues.asLong(map.get(EntityMeta.EventChain.TENANT_ID.code()));
        return this;
    }
}
