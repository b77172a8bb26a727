package com.calnelor.ultraman.oqsengine.sdk.business.meta;

import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;

import io.vavr.Tuple2;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the entity-store SDK's entity key: records of an entity class whose fields equal
 * all the given field code / value pairs.
 */
public final class EntityKey {

    private final IEntityClass entityClass;
    private final List<Tuple2<String, Object>> keyValues;

    private EntityKey(IEntityClass entityClass, List<Tuple2<String, Object>> keyValues) {
        this.entityClass = entityClass;
        this.keyValues = keyValues;
    }

    @SafeVarargs
    public static EntityKey of(IEntityClass entityClass, Tuple2<String, Object>... keyValues) {
        return new EntityKey(entityClass, Arrays.asList(keyValues));
    }

    public IEntityClass getEntityClass() {
        return entityClass;
    }

    public List<Tuple2<String, Object>> getKeyValues() {
        return keyValues;
    }
}
