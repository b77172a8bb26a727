/*
 * Calculates progress for chains whose nodes are single events. relations finds the chain by code,
 * copies its id, code, name and flow definition into the progress DTO and returns the EVENT_CHAIN
 * node relations. fillNodeReceiveStatus names each relation after its event collection and, when
 * flows are given, marks a relation RECEIVED if a flow's event type equals its node, raising that
 * relation's predecessors to ACCEPT. Because promotion reaches relations not yet visited, the
 * outcome for each relation depends on the others in the list, not just its own match.
 */
package com.calnelor.monitoring.service.application.serivce.impl;

import com.google.common.collect.Maps;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.api.model.NodeRelationDTO;
import com.calnelor.monitoring.service.application.serivce.AbstractProgressCalculationService;
import com.calnelor.monitoring.service.application.translator.DataTranslator;
import com.calnelor.monitoring.service.infrastructure.enums.ReceiveStatusEnum;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventChainMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventCollectionMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class EventProgressCalculationServiceImpl extends AbstractProgressCalculationService<EventChain> {

    private final EventChainMapper eventChainMapper;
    private final EventCollectionMapper eventCollectionMapper;
    private final NodeRelationMapper nodeRelationMapper;
    private final DataTranslator dataTranslator;

    @Override
    public ChainType chainType() {
        return ChainType.EVENT_CHAIN;
    }

    /**
     * 根据链路编码查询节点关系
     *
     * @param chain 链路编码
     * @param progressDTO 链路进度
     * @return 节点关系
     */
    @Override
    public List<NodeRelation> relations(String chain, EventFlowProgressDTO progressDTO) {
        EventChain eventChain = eventChainMapper.findOneByChain(chain);
        ValidatorUtils.isNull(eventChain, "未找到{}有效事件链路定义", chain);
        progressDTO.setChainId(eventChain.getId());
        progressDTO.setChain(eventChain.getChain());
        progressDTO.setChainName(eventChain.getChainName());
        progressDTO.setFlowDefinition(eventChain.getFlowDefinition());
        // Relations are read by the chain's database id under the EVENT_CHAIN type.
        return nodeRelationMapper.findByChainId(chainType(), eventChain.getId());
    }

    /**
     * 节点接收状态计算
     *
     * @param targetRelations 目标关系
     * @param nodeIds 节点ID列表
     * @param eventFlows 事件流数据集合
     */
    @Override
    public void fillNodeReceiveStatus(List<NodeRelationDTO> targetRelations, List<Long> nodeIds, List<EventFlow> eventFlows) {
        // Node IDs are treated as event collection IDs; on duplicate IDs the first entry wins.
        List<EventCollection> eventCollections = eventCollectionMapper.findByIds(nodeIds);
        Map<Long, EventCollection> eventMap = CollectionUtils.isEmpty(eventCollections) ? Maps.newHashMap() :
                eventCollections.stream().collect(Collectors.toMap(EventCollection::getId, v -> v, (o, n) -> o));
        targetRelations.forEach(r -> {
            // With no matching collection the relation keeps its existing node value, and that
            // value is what the flow match below compares against.
            EventCollection eventCollection = eventMap.get(r.getNodeId());
            if (null != eventCollection) {
                r.setNodeId(eventCollection.getId());
                r.setNode(eventCollection.getEventType());
                r.setNodeName(eventCollection.getEventName());
            }
            // 如果有事件流核对接收状态
            if (CollectionUtils.isNotEmpty(eventFlows)) {
                // Every relation is reset to NOT when its own turn comes, unless a received
                // successor earlier in the list already promoted it to ACCEPT.
                if (!ReceiveStatusEnum.ACCEPT.getValue().equals(r.getReceiveStatus())) {
                    r.setReceiveStatus(ReceiveStatusEnum.NOT.getValue());
                }
                // Each flow needs a non-null event type, since equals is called on it; a relation
                // whose node is null never matches.
                boolean received = eventFlows.stream().anyMatch(ef -> ef.getEventType().equals(r.getNode()));
                // Example: relation A (id 1) and relation B (id 2, predecessors [1]), with flows
                // holding only type B. In order A, B: A is set NOT, then B becomes RECEIVED and
                // lifts A to ACCEPT. In order B, A: B lifts A to ACCEPT first, and A's own turn
                // skips the reset, so it ends ACCEPT either way.
                if (received) {
                    // 当前节点标记为已接收
                    r.setReceiveStatus(ReceiveStatusEnum.RECEIVED.getValue());
                    // 前置状态标记为接收未完成，认为前置已接收
                    if (CollectionUtils.isNotEmpty(r.getPrevNodeIds())) {
                        // Predecessors not yet RECEIVED, also those later in the list whose turn has
                        // not come, are raised to ACCEPT. One that is already RECEIVED is not
                        // downgraded. findAny updates only one entry per predecessor ID.
                        for (Long prevNodeId: r.getPrevNodeIds()) {
                            // Only predecessors present in targetRelations are affected; a
                            // predecessor ID with no matching relation is ignored.
                            targetRelations.stream()
                                    .filter(n -> n.getNodeId().equals(prevNodeId))
                                    .filter(n -> !ReceiveStatusEnum.RECEIVED.getValue().equals(n.getReceiveStatus()))
                                    .findAny().ifPresent(n -> n.setReceiveStatus(ReceiveStatusEnum.ACCEPT.getValue()));
                        }
                    }

                }
            }
        });
    }

    /**
     * 根据ID查询链路定义
     * @param id id
     * @return EventChain 事件链定义
     */
    @Override
    public EventChain getChainById(final Long id) {
        // Returns whatever the mapper yields for the id, with no validation here.
        return eventChainMapper.findOneById(id);
    }

    /**
     * 转换数据
     * @param eventChain  事件链定义
     * @return EventFlowProgressDTO 链路进度
     */
    @Override
    public EventFlowProgressDTO convert(final EventChain eventChain) {
        // All field mapping from chain to DTO happens in the translator.
        return dataTranslator.convert(eventChain);
    }
}
