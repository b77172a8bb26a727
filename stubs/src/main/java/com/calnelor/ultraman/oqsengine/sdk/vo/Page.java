package com.calnelor.ultraman.oqsengine.sdk.vo;

import java.util.List;

/**
 * Stand-in for the entity-store SDK's page: rows, summary, page size and current page.
 */
public class Page<T> {

    private final List<T> rows;
    private final Summary summary;
    private final long size;
    private final long current;

    public Page(List<T> rows, Summary summary, long size, long current) {
        this.rows = rows;
        this.summary = summary;
        this.size = size;
        this.current = current;
    }

    public List<T> getRows() {
        return rows;
    }

    public Summary getSummary() {
        return summary;
    }

    public long getSize() {
        return size;
    }

    public long getCurrent() {
        return current;
    }
}
