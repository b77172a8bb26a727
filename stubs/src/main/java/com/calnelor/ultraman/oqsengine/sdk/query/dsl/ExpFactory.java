package com.calnelor.ultraman.oqsengine.sdk.query.dsl;

import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;

/**
 * Stand-in for the entity-store SDK's factory of query expressions.
 */
public final class ExpFactory {

    /**
     * The request's conditions, and its page as range when page number and size are both set.
     */
    public static ExpQuery createFrom(ConditionQueryRequest request) {
        ExpQuery query = new ExpQuery();
        query.getConditions().addAll(request.getConditions());
        if (request.getPageNo() != null && request.getPageSize() != null) {
            query.setRange(new ExpRange(request.getPageNo(), request.getPageSize()));
        }
        return query;
    }

    private ExpFactory() {
    }
}
