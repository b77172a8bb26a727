package com.calnelor.ultraman.oqsengine.pojo.dto.entity;

/**
 * Stand-in for the entity-store SDK's entity class: the metadata handle of one entity, known by
 * its code.
 */
public interface IEntityClass {

    /**
     * @return the entity code, e.g. eventFlow
     */
    String code();
}
