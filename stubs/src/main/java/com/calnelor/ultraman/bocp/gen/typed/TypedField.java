package com.calnelor.ultraman.bocp.gen.typed;

/**
 * Stand-in for the entity-store SDK's typed field of generated entity metadata: the field's value
 * type and its code in the store.
 */
public class TypedField<T> {

    private final Class<T> type;
    private final String code;

    public TypedField(Class<T> type, String code) {
        this.type = type;
        this.code = code;
    }

    public Class<T> type() {
        return type;
    }

    public String code() {
        return code;
    }
}
