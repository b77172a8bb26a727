/*
 * Marks enums that carry a plain business value and compares against it null-safely, so two nulls
 * count as equal.
 */
package com.calnelor.general.utils;

import java.util.Objects;

/**
 * 实现该接口的Enum，表示包含value值，即有基本类型(如，int,String等)表示的数据
 */
public interface EnumValue<T> {

    /**
     * 返回业务真正的值
     * @return
     */
    T getValue();

    default boolean isValueEquals(T anotherValue) {
        return Objects.equals(getValue(), anotherValue);
    }

    default boolean isValueNotEquals(T anotherValue) {
        return !isValueEquals(anotherValue);
    }
}
