package com.calnelor.ultraman.oqsengine.sdk.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the entity-store SDK's single update command: the entity's meta data (its
 * {@code code}) and the record body.
 */
public class SingleUpdateCmd {

    private final Map<String, Object> metaData;
    private final Map<String, Object> body;

    public SingleUpdateCmd(Map<String, Object> metaData, Map<String, Object> body) {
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
