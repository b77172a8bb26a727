/*
 * Repository for EventChain records that turns three lookups into requests for the inherited
 * data-store methods: by chain value, by chain with one id excluded, and by tenant. The
 * excluded-id lookup returns null when nothing matches, and the tenant lookup returns every match
 * in one list.
 */
package com.calnelor.monitoring.service.infrastructure.repository.mapper;

import com.calnelor.monitoring.service.infrastructure.adapter.AbstractDataStoreFacade;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;

import io.vavr.Tuple;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class EventChainMapper extends AbstractDataStoreFacade<EventChain> {

    /**
     * 获取
     *
     * @param chain chain
     * @return EventChain
     */
    public EventChain findOneByChain(String chain) {
        return findOneByKeys(Tuple.of(EntityMeta.EventChain.CHAIN.code(), chain));
    }

    /**
     * 排除
     *
     * @param id    id
     * @param chain chain
     */
    public EventChain findOneExcludeId(Long id, String chain) {

        // Matches records whose chain equals the given value but whose id differs, asking only for
        // page 1 with one row; e.g. id 5 and chain "a" finds a record with chain "a" and id 8,
        // never record 5 itself.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventChain.ID.code(), ConditionOp.ne, id)
            .field(EntityMeta.EventChain.CHAIN.code(), ConditionOp.eq, chain)
            .pageSize(1).pageNo(1);

        List<EventChain> eventChains = findByCondition(builder.build());

        return CollectionUtils.isEmpty(eventChains) ? null : eventChains.get(0);
    }

    /**
     * 获取
     *
     * @param tenantId tenantId
     * @return List<EventChain>
     */
    public List<EventChain> findByTenantId(Long tenantId) {

        // Tenant id is the only filter, and the request is neither paged nor sorted, so all of
        // that tenant's chains come back together.
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.EventChain.TENANT_ID.code(), ConditionOp.eq, tenantId);

        return findAllWithoutPageAndSort(builder.build());
    }
}
