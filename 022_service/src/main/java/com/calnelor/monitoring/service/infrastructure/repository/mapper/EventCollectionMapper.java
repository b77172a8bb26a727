/*
 * Repository for EventCollection records that builds queries for the inherited data-store methods.
 * It looks up one collection by event type, finds another collection with the same event type but
 * a different id, and returns a page of collections filtered by the event type and name of a
 * sample object. It also fetches lists whose event type or id is in a given collection. Only
 * findOneExcludeId turns an empty result into null; the other methods return whatever the
 * inherited call gives.
 */
package com.calnelor.monitoring.service.infrastructure.repository.mapper;

import com.calnelor.monitoring.service.infrastructure.adapter.AbstractDataStoreFacade;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;

import io.vavr.Tuple;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class EventCollectionMapper extends AbstractDataStoreFacade<EventCollection> {

    /**
     * 获取
     *
     * @param eventType eventType
     * @return EventCollection
     */
    public EventCollection findOneByEventType(String eventType) {
        return findOneByKeys(Tuple.of(EntityMeta.EventCollection.EVENT_TYPE.code(), eventType));
    }

    /**
     * 获取
     *
     * @param id        id
     * @param eventType eventType
     * @return EventCollection
     */
    public EventCollection findOneExcludeId(Long id, String eventType) {

        // Not-equal on id plus equal on event type, limited to page 1 of one row; e.g. id 3 and
        // type "login" matches a row with type "login" and id 9, never row 3.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventCollection.ID.code(), ConditionOp.ne, id)
            .field(EntityMeta.EventCollection.EVENT_TYPE.code(), ConditionOp.eq, eventType)
            .pageSize(1).pageNo(1);

        List<EventCollection> eventCollections = findByCondition(builder.build());
        return CollectionUtils.isEmpty(eventCollections) ? null : eventCollections.get(0);
    }

    /**
     * 获取
     *
     * @param eventCollection eventCollection
     * @param current         current
     * @param size            size
     * @return Page<EventCollection>
     */
    public Page<EventCollection> findPageByEventCollection(EventCollection eventCollection, int current, int size) {

        // Page number and size are passed through unchecked, so the caller sets them.
        RequestBuilder builder = new RequestBuilder().pageNo(current).pageSize(size);

        // A blank field adds no filter: with eventType "login" and eventName "" only the type
        // filter applies, and when both are blank the page covers all collections; a null
        // eventCollection throws NullPointerException.
        if (StringUtils.isNotBlank(eventCollection.getEventType())) {
            builder.field(EntityMeta.EventCollection.EVENT_TYPE.code(), ConditionOp.eq,
                eventCollection.getEventType());
        }

        if (StringUtils.isNotBlank(eventCollection.getEventName())) {
            builder.field(EntityMeta.EventCollection.EVENT_NAME.code(), ConditionOp.eq,
                eventCollection.getEventName());
        }

        return findPageByCondition(builder.build());
    }

    /**
     * 获取
     *
     * @param eventTypes eventTypes
     * @return List<EventCollection>
     */
    public List<EventCollection> findByEventTypes(Collection<String> eventTypes) {

        // The types become an array for an in condition; a null collection throws
        // NullPointerException at toArray.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventCollection.EVENT_TYPE.code(), ConditionOp.in, eventTypes.toArray());

        return findByCondition(builder.build());
    }

    /**
     * 查询
     *
     * @param ids ids
     * @return List<EventCollection>
     */
    public List<EventCollection> findByIds(Collection<Long> ids) {

        // Same in-condition pattern on id; a null collection fails at toArray.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventCollection.ID.code(), ConditionOp.in, ids.toArray());

        return findByCondition(builder.build());
    }
}
