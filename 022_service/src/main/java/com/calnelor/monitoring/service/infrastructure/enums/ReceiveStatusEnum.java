/*
 * Three receive states, each carrying a fixed integer code (0, 1, 2) returned by getValue, so
 * callers handle the number rather than the constant.
 */
package com.calnelor.monitoring.service.infrastructure.enums;

import com.calnelor.general.utils.EnumValue;

/**
 * <p>
 * 接收状态枚举
 * </p>
 */
public enum ReceiveStatusEnum implements EnumValue {

    /**
     * 未接收
     */
    NOT(0),

    /**
     * 接收
     */
    ACCEPT(1),

    /**
     * 已接收
     */
    RECEIVED(2);

    private final Integer value;

    ReceiveStatusEnum(Integer value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
