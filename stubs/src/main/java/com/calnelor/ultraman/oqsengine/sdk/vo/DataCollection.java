package com.calnelor.ultraman.oqsengine.sdk.vo;

import java.util.List;

/**
 * Stand-in for the entity-store SDK's query result: the total number of matches and the rows of
 * the page asked for.
 */
public class DataCollection<T> {

    private final Integer rowNum;
    private final List<T> rows;

    public DataCollection(Integer rowNum, List<T> rows) {
        this.rowNum = rowNum;
        this.rows = rows;
    }

    public Integer getRowNum() {
        return rowNum;
    }

    public List<T> getRows() {
        return rows;
    }
}
