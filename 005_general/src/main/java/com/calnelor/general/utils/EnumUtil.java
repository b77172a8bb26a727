/*
 * Looks up enum constants by a "code" property or by EnumValue.getValue, falling back to a default
 * when the key is null or nothing matches.
 */
package com.calnelor.general.utils;

import org.apache.commons.lang3.EnumUtils;

/**
 * Enum工具类扩展
 */
public final class EnumUtil {

    public static <E extends Enum<E>, T> E fromCode(Class<E> enumClass, T code) {
        return fromCode(enumClass, code, null);
    }

    public static <E extends Enum<E>, T> E fromCode(Class<E> enumClass, T code, E def) {
        // Constants are scanned in declaration order and the first match wins; code.equals
        // decides, so an Integer 1 never matches a Long 1L.
        return null == code ? def : EnumUtils.getEnumList(enumClass).stream().filter(p -> code.equals(ReflectUtil.getProperty(p, "code"))).findFirst().orElse(def);
    }

    public static <E extends Enum<E> & EnumValue<T>, T> E fromValue(Class<E> enumClass, T value, E def) {
        return null == value ? def : EnumUtils.getEnumList(enumClass).stream().filter(p -> value.equals(p.getValue())).findFirst().orElse(def);
    }

    public static <E extends Enum<E> & EnumValue<T>, T> E fromValue(Class<E> enumClass, T value) {
        return fromValue(enumClass, value, null);
    }

    private EnumUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
