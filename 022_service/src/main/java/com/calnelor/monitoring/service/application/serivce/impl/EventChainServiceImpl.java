/*
 * Builds the node tree of one chain from its chain type and id, without any trace.
 * ProgressCalculationContext picks the AbstractProgressCalculationService for the chain type, and
 * that service loads the chain entity and converts it to the result DTO. The relations come from
 * NodeRelationMapper and are leveled by the same calculationLevel walk used for trace progress.
 */
package com.calnelor.monitoring.service.application.serivce.impl;

import com.google.common.collect.Lists;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.api.model.NodeRelationDTO;
import com.calnelor.monitoring.service.application.serivce.AbstractProgressCalculationService;
import com.calnelor.monitoring.service.application.serivce.EventChainService;
import com.calnelor.monitoring.service.application.serivce.ProgressCalculationContext;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class EventChainServiceImpl implements EventChainService {
    private static final Logger log = LoggerFactory.getLogger(EventChainServiceImpl.class);

    private final ProgressCalculationContext progressCalculationContext;

    private final NodeRelationMapper nodeRelationMapper;

    @Override
    public EventFlowProgressDTO getEventChain(ChainType chainType, Long chainId) {
        ValidatorUtils.isNull(chainId,"链路Id不能为空!");
        // The raw type lets the loaded chain be passed back to convert as an Object.
        AbstractProgressCalculationService calculationService = progressCalculationContext.choose(chainType);
        Object chainObj = calculationService.getChainById(chainId);
        ValidatorUtils.isNull(chainObj,"链路不存在!");
        // The chain fields on the result come only from convert; the relations are set on it at
        // the end.
        EventFlowProgressDTO progressDTO = calculationService.convert(chainObj);

        List<NodeRelationDTO> targetRelations = Lists.newArrayList();
        int level = 0;
        // 首节点
        List<NodeRelation> nodeRelations = nodeRelationMapper.findByChainId(chainType,chainId);
        if (CollectionUtils.isNotEmpty(nodeRelations)) {
            // Roots are the nodes with blank prevNodeIds, as in calculation.
            List<NodeRelation> relations = nodeRelations.stream().filter(n-> StringUtils.isBlank(n.getPrevNodeIds())).collect(Collectors.toList());
            // Levels start at 0 for each root, and a node reached twice keeps its first level, as
            // in calculationLevel.
            progressCalculationContext.choose(chainType).calculationLevel(nodeRelations, relations, level, targetRelations);
        }

        List<Long> nodeIds = targetRelations.stream().filter(r -> r.getNodeId() != null).map(NodeRelationDTO::getNodeId).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(nodeIds)) {
            // There are no event flows here, so null is passed in their place. The step runs only
            // when some relation has a node id.
            progressCalculationContext.choose(chainType).fillNodeReceiveStatus(targetRelations, nodeIds, null);
        }
        progressDTO.setRelations(targetRelations);

        return progressDTO;
    }


}
