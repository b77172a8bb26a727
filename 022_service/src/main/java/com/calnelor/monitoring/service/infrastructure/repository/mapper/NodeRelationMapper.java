/*
 * Repository for NodeRelation records keyed by node and by chain, where a chain is identified by
 * its type together with its id. The batch delete reuses the chain query: it reads the matching
 * relations first and then deletes them by their ids. Queries go through the inherited data-store
 * methods.
 */
package com.calnelor.monitoring.service.infrastructure.repository.mapper;

import com.calnelor.monitoring.service.infrastructure.adapter.AbstractDataStoreFacade;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;

import io.vavr.Tuple;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class NodeRelationMapper extends AbstractDataStoreFacade<NodeRelation> {

    /**
     * 获取
     *
     * @param nodeId nodeId
     * @return NodeRelation
     */
    public NodeRelation findOneByNodeId(Long nodeId) {
        return findOneByKeys(Tuple.of(EntityMeta.NodeRelation.NODE_ID.code(), nodeId));
    }

    /**
     * 查询
     *
     * @param chainType chainType
     * @param chainId   chainId
     * @return List<NodeRelation>
     */
    public List<NodeRelation> findByChainId(ChainType chainType, Long chainId) {

        // Both chain id and chain type must match, the type being compared by its code; a null
        // chainType throws NullPointerException at code().
        RequestBuilder builder = new RequestBuilder()
            .field(EntityMeta.NodeRelation.CHAIN_ID.code(), ConditionOp.eq, chainId)
            .field(EntityMeta.NodeRelation.CHAIN_TYPE.code(), ConditionOp.eq, chainType.code());

        return findByCondition(builder.build());
    }

    /**
     * 删除
     * @param chainType chainType
     * @param chainId   chainId
     * @return int
     */
    public int deleteBatchByChainId(ChainType chainType, Long chainId) {
        // Ids are collected from the relations just read; when none are found deleteBatch is not
        // called and 0 is returned, otherwise the result of deleteBatch is returned.
        List<NodeRelation> relations = findByChainId(chainType, chainId);
        return CollectionUtils.isNotEmpty(relations)?deleteBatch(relations.stream().map(NodeRelation::getId).collect(Collectors.toList())):0;
    }
}
