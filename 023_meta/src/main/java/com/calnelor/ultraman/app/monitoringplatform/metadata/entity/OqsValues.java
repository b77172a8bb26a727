/*
 * Converts entity field values to and from record map values, accepting several input forms for
 * the Long and time fields.
 */
package com.calnelor.ultraman.app.monitoringplatform.metadata.entity;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;

/**
 * Conversions between entity fields and the store's record values.
 */
final class OqsValues {

    static void putIfNotNull(Map<String, Object> map, String code, Object value) {
        if (value != null) {
            map.put(code, value);
        }
    }

    static Long asLong(Object value) {
        if (value == null) {
            return null;
        }
        // A Number is narrowed with longValue, and any other object goes through its text. So "15"
        // gives 15L, while "1.5" throws NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * A number is read as epoch milliseconds.
     */
    static LocalDateTime asLocalDateTime(Object value) {
        // A null or an existing LocalDateTime is returned unchanged.
        if (value == null || value instanceof LocalDateTime) {
            return (LocalDateTime) value;
        }
        if (value instanceof Number) {
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(((Number) value).longValue()), ZoneId.systemDefault());
        }
        // Other text must be in ISO-8601 local date-time form, or parse throws
        // DateTimeParseException.
        return LocalDateTime.parse(value.toString());
    }

    private OqsValues() {
    }
}
