/*
 * Repository for EventGroup records with three lookups built for the inherited data-store methods.
 * It finds a group by group code, looks for a group with the same code but a different id, and
 * lists groups whose id is in a given collection. The excluded-id lookup returns null when nothing
 * matches, and the id lookup returns the list as given.
 */
package com.calnelor.monitoring.service.infrastructure.repository.mapper;

import com.calnelor.monitoring.service.infrastructure.adapter.AbstractDataStoreFacade;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroup;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;

import io.vavr.Tuple;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class EventGroupMapper extends AbstractDataStoreFacade<EventGroup> {

    /**
     * 获取
     *
     * @param groupCode groupCode
     * @return EventGroup
     */
    public EventGroup findOneByGroupCode(String groupCode) {
        return findOneByKeys(Tuple.of(EntityMeta.EventGroup.GROUP_CODE.code(), groupCode));
    }

    /**
     * 获取
     *
     * @param id        id
     * @param groupCode groupCode
     * @return EventGroup
     */
    public EventGroup findOneExcludeId(Long id, String groupCode) {

        // Not-equal on id and equal on group code, one row from page 1; e.g. id 4 and code "g1"
        // matches another group with code "g1", never group 4 itself.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventGroup.ID.code(), ConditionOp.ne, id)
            .field(EntityMeta.EventGroup.GROUP_CODE.code(), ConditionOp.eq, groupCode)
            .pageSize(1).pageNo(1);

        List<EventGroup> eventGroups = findByCondition(builder.build());
        return CollectionUtils.isEmpty(eventGroups) ? null : eventGroups.get(0);
    }

    /**
     * 查询
     *
     * @param ids ids
     * @return List<EventGroup>
     */
    public List<EventGroup> findByIds(Collection<Long> ids) {

        // The ids become an array for an in condition; a null collection throws
        // NullPointerException at toArray.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventCollection.ID.code(), ConditionOp.in, ids.toArray());

        return findByCondition(builder.build());
    }
}
