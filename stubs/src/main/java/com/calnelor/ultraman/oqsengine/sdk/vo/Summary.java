package com.calnelor.ultraman.oqsengine.sdk.vo;

/**
 * Stand-in for the entity-store SDK's page summary: the total number of matches.
 */
public class Summary {

    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
