package com.calnelor.monitoring.service.infrastructure.configuration;

import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * Entity meta of the service's data store.
 */
public final class EntityMetaConfiguration {

    /**
     * The entity codes the data store facades may serve.
     */
    public static final Set<String> ENTITY_META_CODES = ImmutableSet.of(
        EntityMeta.EventCollection.code(),
        EntityMeta.EventChain.code(),
        EntityMeta.EventFlow.code(),
        EntityMeta.EventGroup.code(),
        EntityMeta.EventGroupChain.code(),
        EntityMeta.EventGroupRelation.code(),
        EntityMeta.NodeRelation.code());

    /**
     * A shared immutable map; any attempt to write to it throws UnsupportedOperationException.
     */
    public static final Map<String, Object> EMPTY_MAP = Collections.emptyMap();

    /**
     * Page size of a query that names no page.
     */
    public static final int DEFAULT_PAGE_SIZE = 1000;

    /**
     * Constants only, so the class cannot be instantiated.
     */
    private EntityMetaConfiguration() {
    }
}
