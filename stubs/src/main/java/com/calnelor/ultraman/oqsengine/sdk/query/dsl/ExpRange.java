package com.calnelor.ultraman.oqsengine.sdk.query.dsl;

/**
 * Stand-in for the entity-store SDK's query range: page index (from 1) and page size.
 */
public class ExpRange {

    private final int index;
    private final int size;

    public ExpRange(int index, int size) {
        this.index = index;
        this.size = size;
    }

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }
}
