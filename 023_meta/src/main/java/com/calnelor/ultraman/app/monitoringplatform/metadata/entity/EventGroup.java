package com.calnelor.ultraman.app.monitoringplatform.metadata.entity;

import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 事件组; {@link #toOQSMap()} and {@link #fromOQSMap(Map)} use the field codes of
 * {@link EntityMeta.EventGroup}.
 */
@Data
public class EventGroup {

    private Long id;

    private String groupCode;

    private String groupName;

    private String eventTypes;

    /**
     * The fields that are set, by field code.
     */
    public Map<String, Object> toOQSMap() {
        // Null fields are skipped, so a group made with only its code writes just that code.
        Map<String, Object> map = new HashMap<>();
        OqsValues.putIfNotNull(map, EntityMeta.EventGroup.ID.code(), id);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroup.GROUP_CODE.code(), groupCode);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroup.GROUP_NAME.code(), groupName);
        OqsValues.putIfNotNull(map, EntityMeta.EventGroup.EVENT_TYPES.code(), eventTypes);
        return map;
    }

    /**
     * Fills this entity from a record map keyed by field code.
     */
    public EventGroup fromOQSMap(Map<String, Object> map) {
        // Every field is reassigned from the map. Returning this lets the call follow a
        // constructor.
        this.id = OqsValues.asLong(map.get(EntityMeta.EventGroup.ID.code()));
        this.groupCode = OqsValues.asString(map.get(EntityMeta.EventGroup.GROUP_CODE.code()));
        this.groupName = OqsValues.asString(map.get(EntityMeta.EventGroup.GROUP_NAME.code()));
        this.eventTypes = OqsValues.asString(map.get(EntityMeta.EventGroup.EVENT_TYPES.code()));
        return this;
    }
}
