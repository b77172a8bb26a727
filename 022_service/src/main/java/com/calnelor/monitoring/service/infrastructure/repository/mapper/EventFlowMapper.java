/*
 * Repository for EventFlow records with two queries built for the inherited findByCondition. The
 * trace id lookup returns the whole matching list, and the chain lookup keeps only the first
 * result, or null when there is none.
 */
package com.calnelor.monitoring.service.infrastructure.repository.mapper;

import com.calnelor.monitoring.service.infrastructure.adapter.AbstractDataStoreFacade;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class EventFlowMapper extends AbstractDataStoreFacade<EventFlow> {

    /**
     * 获取
     *
     * @param traceId traceId
     * @return List<EventFlow>
     */
    public List<EventFlow> findByTraceId(String traceId) {

        // Equality on trace id, with no page size or number set on the request.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventFlow.TRACE_ID.code(), ConditionOp.eq, traceId);
        return findByCondition(builder.build());
    }

    /**
     * 获取
     *
     * @param chain chain
     * @return EventFlow
     */
    public EventFlow findOneByChain(String chain) {

        // Asks for page 1 with one row; no sort is set, so when several flows share a chain the
        // request does not fix which one comes back.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventFlow.CHAIN.code(), ConditionOp.eq, chain).pageSize(1).pageNo(1);

        List<EventFlow> eventFlows = findByCondition(builder.build());
        return CollectionUtils.isEmpty(eventFlows) ? null : eventFlows.get(0);
    }
}
