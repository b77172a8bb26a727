package com.calnelor.ultraman.oqsengine.sdk.util;

import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.FieldCondition;

import java.util.List;

/**
 * Stand-in for the entity-store SDK's request builder of condition queries.
 */
public class RequestBuilder {

    private final ConditionQueryRequest request = new ConditionQueryRequest();

    public RequestBuilder field(String code, ConditionOp op, Object... values) {
        request.getConditions().add(new FieldCondition(code, op, values));
        return this;
    }

    /**
     * The values as a list, e.g. the ids of an {@code in} condition.
     */
    public RequestBuilder field(String code, ConditionOp op, List<?> values) {
        return field(code, op, values.toArray());
    }

    public RequestBuilder pageNo(Integer pageNo) {
        request.setPageNo(pageNo);
        return this;
    }

    public RequestBuilder pageSize(Integer pageSize) {
        request.setPageSize(pageSize);
        return this;
    }

    public ConditionQueryRequest build() {
        return request;
    }
}
