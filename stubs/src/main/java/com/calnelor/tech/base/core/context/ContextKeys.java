package com.calnelor.tech.base.core.context;

/**
 * Stand-in for the maker's request context keys.
 */
public interface ContextKeys {

    /**
     * Keys of text values.
     */
    enum StringKeys {
        TENANTID_KEY,
        TENANTCODE_KEY,
        USER_DISPLAYNAME
    }

    /**
     * Keys of number values.
     */
    enum LongKeys {
        ID
    }
}
