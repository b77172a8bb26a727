/*
 * Finds an enum constant by matching either a reflectively read "code" property or the value
 * exposed through EnumValue. Constants are scanned in declaration order, and the first equal one
 * wins. If none matches, the caller's default is returned, which is null in the two-argument
 * forms.
 */
package com.calnelor.general.context;

import org.apache.commons.lang3.EnumUtils;

/**
 * 枚举逻辑复用
 */
public final class EnumUtil {

    public static <E extends Enum<E>, T> E fromCode(Class<E> enumClass, T code) {
        return fromCode(enumClass, code, null);
    }

    public static <E extends Enum<E>, T> E fromCode(Class<E> enumClass, T code, E def) {
        // A null code returns def without scanning. Matching uses code.equals, so the types must
        // agree: an Integer 1 never matches a Long 1L.
        return null == code ? def :
                EnumUtils.getEnumList(enumClass)
                        .stream()
                        .filter(p -> code.equals(ReflectUtil.getProperty(p, "code")))
                        .findFirst()
                        .orElse(def);
    }

    /**
     * 从枚举实例的进行取值
     */
    public static <E extends Enum<E> & EnumValue<T>, T> E fromValue(Class<E> enumClass, T value, E def) {
        // Works the same way as fromCode, but compares against getValue(), so no reflection is
        // involved.
        return null == value ? def :
                EnumUtils.getEnumList(enumClass)
                        .stream()
                        .filter(p -> value.equals(p.getValue()))
                        .findFirst()
                        .orElse(def);
    }

    /**
     * 从枚举实例的进行取值
     */
    public static <E extends Enum<E> & EnumValue<T>, T> E fromValue(Class<E> enumClass, T value) {
        return fromValue(enumClass, value, null);
    }

    /**
     * The constructor throws, so even a reflective attempt to instantiate the class fails.
     */
    private EnumUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
