/*
 * Lets an enum expose a value of type T and compare it through Objects.equals, which treats two
 * nulls as equal. EnumUtil.fromValue matches constants against this value.
 */
package com.calnelor.general.context;

import java.util.Objects;

/**
 * enum value
 */
public interface EnumValue<T> {

    T getValue();

    default boolean isValueEquals(T anotherValue) {
        return Objects.equals(this.getValue(), anotherValue);
    }

    default boolean isValueNotEquals(T anotherValue) {
        return !this.isValueEquals(anotherValue);
    }

}
