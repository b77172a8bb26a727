package com.calnelor.ultraman.oqsengine.sdk.vo.dto;

/**
 * Stand-in for the entity-store SDK's condition operators.
 */
public enum ConditionOp {
    /** equal to the value **/
    eq,
    /** not equal to the value **/
    ne,
    /** equal to one of the values **/
    in
}
