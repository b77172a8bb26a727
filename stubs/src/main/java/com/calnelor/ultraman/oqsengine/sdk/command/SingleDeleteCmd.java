package com.calnelor.ultraman.oqsengine.sdk.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the entity-store SDK's single delete command: the entity's meta data (its
 * {@code code}) and the id of the record.
 */
public class SingleDeleteCmd {

    private final Map<String, Object> metaData;
    private final Long id;

    public SingleDeleteCmd(Map<String, Object> metaData, Long id) {
        this.metaData = new HashMap<>(metaData);
        this.id = id;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public Long getId() {
        return id;
    }
}
