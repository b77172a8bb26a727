/*
 * Moves one 事件采集 record between Java fields and a map keyed by the field codes of
 * EntityMeta.EventCollection. toOQSMap writes only the fields that are set, and fromOQSMap reads
 * every field back through OqsValues and returns this same instance.
 */
package com.calnelor.ultraman.app.monitoringplatform.metadata.entity;

import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 事件采集; {@link #toOQSMap()} and {@link #fromOQSMap(Map)} use the field codes of
 * {@link EntityMeta.EventCollection}.
 */
@Data
public class EventCollection {

    private Long id;

    private String productLine;

    private String productLineName;

    private String eventType;

    private String eventName;

    private String applyUserName;

    /**
     * The fields that are set, by field code.
     */
    public Map<String, Object> toOQSMap() {
        // Built fresh on each call. A null field adds no key, so an entity with only productLine
        // set gives a one-entry map.
        Map<String, Object> map = new HashMap<>();
        OqsValues.putIfNotNull(map, EntityMeta.EventCollection.ID.code(), id);
        OqsValues.putIfNotNull(map, EntityMeta.EventCollection.PRODUCT_LINE.code(), productLine);
        OqsValues.putIfNotNull(map, EntityMeta.EventCollection.PRODUCT_LINE_NAME.code(), productLineName);
        OqsValues.putIfNotNull(map, EntityMeta.EventCollection.EVENT_TYPE.code(), eventType);
        OqsValues.putIfNotNull(map, EntityMeta.EventCollection.EVENT_NAME.code(), eventName);
        OqsValues.putIfNotNull(map, EntityMeta.EventCollection.APPLY_USER_NAME.code(), applyUserName);
        return map;
    }

    /**
     * Fills this entity from a record map keyed by field code.
     */
    public EventCollection fromOQSMap(Map<String, Object> map) {
        // Every field is overwritten, so a code absent from the map resets that field to null. An
        // id held as the text "42" reads back as 42L.
        this.id = OqsValues.asLong(map.get(EntityMeta.EventCollection.ID.code()));
        this.productLine = OqsValues.asString(map.get(EntityMeta.EventCollection.PRODUCT_LINE.code()));
        this.productLineName = OqsValues.asString(map.get(EntityMeta.EventCollection.PRODUCT_LINE_NAME.code()));
        this.eventType = OqsValues.asString(map.get(EntityMeta.EventCollection.EVENT_TYPE.code()));
        this.eventName = OqsValues.asString(map.get(EntityMeta.EventCollection.EVENT_NAME.code()));
        this.applyUserName = OqsValues.asString(map.get(EntityMeta.EventCollection.APPLY_USER_NAME.code()));
        return this;
    }
}
