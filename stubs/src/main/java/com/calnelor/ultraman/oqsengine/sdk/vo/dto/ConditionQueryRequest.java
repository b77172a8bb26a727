package com.calnelor.ultraman.oqsengine.sdk.vo.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the entity-store SDK's condition query request: field conditions (all must hold)
 * and the page wanted.
 */
public class ConditionQueryRequest {

    private Integer pageNo;
    private Integer pageSize;
    private List<FieldCondition> conditions = new ArrayList<>();

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public List<FieldCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<FieldCondition> conditions) {
        this.conditions = conditions;
    }
}
