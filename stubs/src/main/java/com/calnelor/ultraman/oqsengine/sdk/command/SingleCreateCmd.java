package com.calnelor.ultraman.oqsengine.sdk.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the entity-store SDK's single create command: the entity's meta data (its
 * {@code code}) and the record body.
 */
public class SingleCreateCmd {

    private final Map<String, Object> metaData;
    private final Map<String, Object> body;

    public SingleCreateCmd(Map<String, Object> metaData, Map<String, Object> body) {
        this.metaData = new HashMap<>(metaData);
        this.body = new HashMap<>(body);
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public Map<String, Object> getBody() {
        return body;
    }
}
