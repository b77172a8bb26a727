/*
 * Null-tolerant conversions with a fallback value, following the same rules as GeneralUtil's
 * methods of the same names.
 */
package com.calnelor.general.utils;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * 可空类型转换
 *
 * @deprecated
 */
@Deprecated
public class NullableUtil {

    private NullableUtil() {
    }

    /**
     * 字符串转换
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static String toStringValue(Object value, String defaultValue) {
        // Null and the empty string take the default; any other value, blank included, goes
        // through String.valueOf.
        return value != null && !"".equals(value) ? String.valueOf(value) : defaultValue;
    }

    /**
     * 字符串转Integer
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static Integer toIntValue(Object value, Integer defaultValue) {
        // An empty textual form takes the default; non-integer text throws NumberFormatException.
        if(null == value || StringUtils.isEmpty(String.valueOf(value))){
            return defaultValue;
        }
        return Integer.valueOf(value.toString());
    }

    /**
     * 字符串转BigDecimal
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static BigDecimal toBigDecimalValue(Object value, BigDecimal defaultValue) {
        // Only null or a value equal to "" falls back; malformed text throws from the BigDecimal
        // constructor.
        return value != null && !"".equals(value) ? new BigDecimal(value.toString()) : defaultValue;
    }


    /**
     * 字符串转Long
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static Long toLongValue(Object value, Long defaultValue) {
        // Same fallback as toIntValue; text beyond the Long range throws NumberFormatException.
        if(null == value || StringUtils.isEmpty(String.valueOf(value))){
            return defaultValue;
        }
        return Long.valueOf(value.toString());
    }

}
