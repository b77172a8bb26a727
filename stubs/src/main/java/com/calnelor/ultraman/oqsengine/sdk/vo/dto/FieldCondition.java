package com.calnelor.ultraman.oqsengine.sdk.vo.dto;

/**
 * Stand-in for the entity-store SDK's field condition: field code, operator and values.
 */
public class FieldCondition {

    private final String code;
    private final ConditionOp operation;
    private final Object[] values;

    public FieldCondition(String code, ConditionOp operation, Object[] values) {
        this.code = code;
        this.operation = operation;
        this.values = values;
    }

    public String getCode() {
        return code;
    }

    public ConditionOp getOperation() {
        return operation;
    }

    public Object[] getValues() {
        return values;
    }
}
