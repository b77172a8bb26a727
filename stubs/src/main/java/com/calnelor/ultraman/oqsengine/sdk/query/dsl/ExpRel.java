package com.calnelor.ultraman.oqsengine.sdk.query.dsl;

/**
 * Stand-in for the entity-store SDK's query relation, the type of query expressions; the
 * {@link ExpQuery} is the one kind there is.
 */
public interface ExpRel {
}
