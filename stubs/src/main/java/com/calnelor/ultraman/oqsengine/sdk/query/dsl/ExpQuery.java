package com.calnelor.ultraman.oqsengine.sdk.query.dsl;

import com.calnelor.ultraman.oqsengine.sdk.vo.dto.FieldCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the entity-store SDK's query expression: field conditions that must all hold, and
 * an optional range.
 */
public class ExpQuery implements ExpRel {

    private final List<FieldCondition> conditions = new ArrayList<>();
    private ExpRange range;

    public List<FieldCondition> getConditions() {
        return conditions;
    }

    public ExpRange getRange() {
        return range;
    }

    public void setRange(ExpRange range) {
        this.range = range;
    }
}
