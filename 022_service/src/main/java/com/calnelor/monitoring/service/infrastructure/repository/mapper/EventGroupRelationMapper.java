/*
 * Repository for EventGroupRelation records, queried by group id and by node id through the
 * inherited data-store methods. Group queries return a list: one overload takes many ids through
 * an in condition, the other takes one id through equality. The node lookup asks for a single
 * relation.
 */
package com.calnelor.monitoring.service.infrastructure.repository.mapper;

import com.calnelor.monitoring.service.infrastructure.adapter.AbstractDataStoreFacade;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;

import io.vavr.Tuple;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class EventGroupRelationMapper extends AbstractDataStoreFacade<EventGroupRelation> {

    /**
     * 获取
     *
     * @param groupIds groupIds
     * @return List<EventGroupRelation>
     */
    public List<EventGroupRelation> findByGroupIds(Collection<Long> groupIds) {

        // The group ids become an array for an in condition; a null collection throws
        // NullPointerException here.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventGroupRelation.GROUP_ID.code(), ConditionOp.in, groupIds.toArray());

        return findByCondition(builder.build());
    }

    /**
     * 获取
     *
     * @param groupId groupId
     * @return List<EventGroupRelation>
     */
    public List<EventGroupRelation> findByGroupId(Long groupId) {

        // Equality on a single group id, with no paging set on the request.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventGroupRelation.GROUP_ID.code(), ConditionOp.eq, groupId);

        return findByCondition(builder.build());
    }

    /**
     * 获取
     *
     * @param nodeId nodeId
     * @return EventGroupRelation
     */
    public EventGroupRelation findOneByNodeId(Long nodeId) {
        // Node id is the only key, so the result is one relation for that node.
        return findOneByKeys(Tuple.of(EntityMeta.EventGroupRelation.NODE_ID.code(), nodeId));
    }
}
