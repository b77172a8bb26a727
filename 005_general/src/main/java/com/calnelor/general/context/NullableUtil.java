/*
 * Converts loosely typed values to String, Integer, BigDecimal or Long, and returns the caller's
 * default when the value is null or empty.
 */
package com.calnelor.general.context;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class NullableUtil {

    private NullableUtil() {

    }

    public static String toStringValue(Object value, String defaultValue) {
        // Only an actual empty String counts as empty here. A whitespace string is returned as it
        // is.
        return value == null || "".equals(value) ? defaultValue : String.valueOf(value);
    }

    public static Integer toIntValue(Object value, Integer defaultValue) {
        // Emptiness is tested on String.valueOf, so any object whose toString is empty also
        // returns the default.
        if (null == value || StringUtils.isEmpty(String.valueOf(value))) {
            return defaultValue;
        }
        // Whitespace-only text is not empty, so " " reaches Integer.valueOf and throws
        // NumberFormatException.
        return Integer.valueOf(value.toString());
    }

    public static BigDecimal toBigDecimalValue(Object value, BigDecimal defaultValue) {
        return value == null || "".equals(value) ? defaultValue : new BigDecimal(value.toString());
    }

    public static Long toLongValue(Object value, Long defaultValue) {
        if (null == value || StringUtils.isEmpty(String.valueOf(value))) {
            return defaultValue;
        }
        return Long.valueOf(value.toString());
    }
}
