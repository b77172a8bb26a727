package com.calnelor.ultraman.oqsengine.sdk.business.meta;

import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;

/**
 * Stand-in for the entity-store SDK's entity instance: one stored record of an entity class.
 */
public class EntityInstance {

    private final IEntityClass entityClass;
    private final EntityRecord record;

    public EntityInstance(IEntityClass entityClass, EntityRecord record) {
        this.entityClass = entityClass;
        this.record = record;
    }

    public IEntityClass getEntityClass() {
        return entityClass;
    }

    public EntityRecord getRecord() {
        return record;
    }
}
