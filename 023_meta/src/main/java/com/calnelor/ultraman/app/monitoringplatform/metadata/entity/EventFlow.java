/*
 * Moves one 事件流 record between Java fields and a map keyed by the field codes of
 * EntityMeta.EventFlow. toOQSMap writes only non-null fields and passes each value through
 * unchanged. fromOQSMap converts each map value to the field's type with OqsValues, overwrites
 * every field of this instance and returns it for chaining. The two differ in strictness: toOQSMap
 * keeps each value's Java type, whereas fromOQSMap also accepts numbers or text for the Long and
 * time fields.
 */
package com.calnelor.ultraman.app.monitoringplatform.metadata.entity;

import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 事件流; {@link #toOQSMap()} and {@link #fromOQSMap(Map)} use the field codes of
 * {@link EntityMeta.EventFlow}.
 */
@Data
public class EventFlow {

    private Long id;

    private String chain;

    private String traceId;

    private String eventType;

    private String indexData;

    /**
     * Read back with asLong, so a fractional number from the map is truncated toward zero: 1.9
     * becomes 1.
     */
    private Long interval;

    private String statusCode;

    private String ip;

    private String traceData;

    private Long tenantId;

    private String tenantCode;

    /**
     * Read back with asLocalDateTime, which accepts a LocalDateTime, epoch milliseconds or
     * ISO-8601 local date-time text. Any other text throws DateTimeParseException.
     */
    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    private Long createUserId;

    private Long updateUserId;

    private String createUserName;

    private String updateUserName;

    private String deleteFlag;

    /**
     * The fields that are set, by field code.
     */
    public Map<String, Object> toOQSMap() {
        // Built fresh on each call. A null field adds no key, so callers tell an unset field by
        // the missing key rather than by a null value.
        Map<String, Object> map = new HashMap<>();
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.ID.code(), id);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.CHAIN.code(), chain);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.TRACE_ID.code(), traceId);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.EVENT_TYPE.code(), eventType);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.INDEX_DATA.code(), indexData);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.INTERVAL.code(), interval);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.STATUS_CODE.code(), statusCode);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.IP.code(), ip);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.TRACE_DATA.code(), traceData);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.TENANT_ID.code(), tenantId);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.TENANT_CODE.code(), tenantCode);
        // Time values go in as LocalDateTime objects and are not converted to epoch milliseconds.
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.CREATE_TIME.code(), createTime);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.UPDATE_TIME.code(), updateTime);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.CREATE_USER_ID.code(), createUserId);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.UPDATE_USER_ID.code(), updateUserId);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.CREATE_USER_NAME.code(), createUserName);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.UPDATE_USER_NAME.code(), updateUserName);
        OqsValues.putIfNotNull(map, EntityMeta.EventFlow.DELETE_FLAG.code(), deleteFlag);
        return map;
    }

    /**
     * Fills this entity from a record map keyed by field code.
     */
    public EventFlow fromOQSMap(Map<String, Object> map) {
        // All eighteen fields are assigned, so any code missing from the map clears that field to
        // null instead of keeping its previous value.
        this.id = OqsValues.asLong(map.get(EntityMeta.EventFlow.ID.code()));
        this.chain = OqsValues.asString(map.get(EntityMeta.EventFlow.CHAIN.code()));
        this.traceId = OqsValues.asString(map.get(EntityMeta.EventFlow.TRACE_ID.code()));
        this.eventType = OqsValues.asString(map.get(EntityMeta.EventFlow.EVENT_TYPE.code()));
        this.indexData = OqsValues.asString(map.get(EntityMeta.EventFlow.INDEX_DATA.code()));
        this.interval = OqsValues.asLong(map.get(EntityMeta.EventFlow.INTERVAL.code()));
        this.statusCode = OqsValues.asString(map.get(EntityMeta.EventFlow.STATUS_CODE.code()));
        this.ip = OqsValues.asString(map.get(EntityMeta.EventFlow.IP.code()));
        this.traceData = OqsValues.asString(map.get(EntityMeta.EventFlow.TRACE_DATA.code()));
        this.tenantId = OqsValues.asLong(map.get(EntityMeta.EventFlow.TENANT_ID.code()));
        this.tenantCode = OqsValues.asString(map.get(EntityMeta.EventFlow.TENANT_CODE.code()));
        // A number here is taken as epoch milliseconds in the JVM's default zone, so the same
        // stored number yields different local times on hosts set to different zones.
        this.createTime = OqsValues.asLocalDateTime(map.get(EntityMeta.EventFlow.CREATE_TIME.code()));
        this.updateTime = OqsValues.asLocalDateTime(map.get(EntityMeta.EventFlow.UPDATE_TIME.code()));
        this.createUserId = OqsValues.asLong(map.get(EntityMeta.EventFlow.CREATE_USER_ID.code()));
        this.updateUserId = OqsValues.asLong(map.get(EntityMeta.EventFlow.UPDATE_USER_ID.code()));
        this.createUserName = OqsValues.asString(map.get(EntityMeta.EventFlow.CREATE_USER_NAME.code()));
        this.updateUserName = OqsValues.asString(map.get(EntityMeta.EventFlow.UPDATE_USER_NAME.code()));
        // deleteFlag is read as text, so a Boolean or number in the map becomes its toString form,
        // such as "true" or "1".
        this.deleteFlag = OqsValues.asString(map.get(EntityMeta.EventFlow.DELETE_FLAG.code()));
        return this;
    }
}
