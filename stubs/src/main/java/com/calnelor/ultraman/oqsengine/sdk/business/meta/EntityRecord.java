package com.calnelor.ultraman.oqsengine.sdk.business.meta;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the entity-store SDK's record: the field values of one entity instance, keyed by
 * field code.
 */
public class EntityRecord {

    private final Map<String, Object> values;

    public EntityRecord(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    /**
     * A copy of the values; with field codes given only those fields, with null every field.
     */
    public Map<String, Object> toMap(Collection<String> fieldCodes) {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((k, v) -> {
            if (fieldCodes == null || fieldCodes.contains(k)) {
                map.put(k, v);
            }
        });
        return map;
    }
}
