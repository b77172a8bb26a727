/*
 * Repository for EventGroupChain records offering a lookup by chain value and a lookup for a
 * record with the same chain but a different id. Both delegate to the inherited data-store
 * methods; the excluded-id lookup returns null when no row matches.
 */
package com.calnelor.monitoring.service.infrastructure.repository.mapper;

import com.calnelor.monitoring.service.infrastructure.adapter.AbstractDataStoreFacade;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;

import io.vavr.Tuple;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class EventGroupChainMapper extends AbstractDataStoreFacade<EventGroupChain> {

    /**
     * 获取
     *
     * @param chain chain
     * @return EventGroupChain
     */
    public EventGroupChain findOneByChain(String chain) {
        return findOneByKeys(Tuple.of(EntityMeta.EventGroupChain.CHAIN.code(), chain));
    }

    /**
     * 排除
     *
     * @param id    id
     * @param chain chain
     */
    public EventGroupChain findOneExcludeId(Long id, String chain) {

        // Not-equal on id and equal on chain, limited to page 1 of one row; e.g. id 2 and chain
        // "x" can return the record with id 6 and chain "x", never record 2.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventGroupChain.ID.code(), ConditionOp.ne, id)
            .field(EntityMeta.EventGroupChain.CHAIN.code(), ConditionOp.eq, chain)
            .pageSize(1).pageNo(1);

        List<EventGroupChain> eventChains = findByCondition(builder.build());

        return CollectionUtils.isEmpty(eventChains) ? null : eventChains.get(0);
    }
}
