/*
 * Calculates progress for chains whose nodes are event groups. relations looks up the chain by its
 * code, copies its id, code, name and flow definition into the progress DTO and returns the
 * chain's node relations for the EVENT_GROUP_CHAIN type. fillNodeReceiveStatus then names each
 * relation after its event group and, when event flows are given, marks a group received if any
 * flow carries the event type of one of its member events. Member event types come from
 * getEventGroupRelationMap, which joins group relations with event collections. getChainById and
 * convert hand off to the chain mapper and the translator.
 */
package com.calnelor.monitoring.service.application.serivce.impl;

import com.google.common.collect.Maps;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.api.model.NodeRelationDTO;
import com.calnelor.monitoring.service.application.serivce.AbstractProgressCalculationService;
import com.calnelor.monitoring.service.application.translator.DataTranslator;
import com.calnelor.monitoring.service.infrastructure.enums.ReceiveStatusEnum;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventCollectionMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupChainMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupRelationMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroup;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class EventGroupProgressCalculationServiceImpl extends AbstractProgressCalculationService<EventGroupChain> {
    private static final Logger log = LoggerFactory.getLogger(EventGroupProgressCalculationServiceImpl.class);

    /**
     * Final fields are filled through the Lombok-generated constructor, which Spring uses for
     * injection; the static logger is not part of it.
     */
    private final EventGroupMapper eventGroupMapper;
    private final EventGroupChainMapper eventGroupChainMapper;
    private final EventGroupRelationMapper eventGroupRelationMapper;
    private final EventCollectionMapper eventCollectionMapper;
    private final NodeRelationMapper nodeRelationMapper;
    private final DataTranslator dataTranslator;

    @Override
    public ChainType chainType() {
        // Also passed to the node relation query in relations, so only relations stored under this
        // chain type are returned.
        return ChainType.EVENT_GROUP_CHAIN;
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
        EventGroupChain eventGroupChain = eventGroupChainMapper.findOneByChain(chain);
        // The lookup is by chain code, and the lines below read the chain's fields with no further
        // null check.
        ValidatorUtils.isNull(eventGroupChain, "未找到{}有效事件组链路定义", chain);
        progressDTO.setChainId(eventGroupChain.getId());
        progressDTO.setChain(eventGroupChain.getChain());
        progressDTO.setChainName(eventGroupChain.getChainName());
        progressDTO.setFlowDefinition(eventGroupChain.getFlowDefinition());
        // Relations are fetched by the chain's database id, not by the code given.
        return nodeRelationMapper.findByChainId(chainType(), eventGroupChain.getId());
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
        // Every node ID is treated as an event group ID. If none resolves, the method returns
        // early and leaves all target relations unchanged, including their receive status, even
        // when event flows were given.
        List<EventGroup> eventGroups = eventGroupMapper.findByIds(nodeIds);
        if (CollectionUtils.isEmpty(eventGroups)) {
            log.warn("eventGroups isEmpty nodeIds[{}]", nodeIds);
            return;
        }
        // On duplicate group IDs the first entry is kept.
        Map<Long, EventGroup> eventGroupMap = CollectionUtils.isEmpty(eventGroups) ? Maps.newHashMap() :
                eventGroups.stream().collect(Collectors.toMap(EventGroup::getId, v -> v, (o, n) -> o));

        // Keyed by group ID, each value holding that group's member relations with their node
        // field set to the member's event type.
        Map<Long, List<EventGroupRelation>> relationMap = getEventGroupRelationMap(nodeIds);

        // A relation whose node ID matches no loaded group keeps its node fields but still has its
        // status computed below.
        targetRelations.forEach(r -> {
            EventGroup eventGroup = eventGroupMap.get(r.getNodeId());
            if (null != eventGroup) {
                r.setNodeId(eventGroup.getId());
                r.setNode(eventGroup.getGroupCode());
                r.setNodeName(eventGroup.getGroupName());
            }
            // 如果有事件流核对接收状态
            if (CollectionUtils.isNotEmpty(eventFlows)) {
                // Starts every relation at NOT so a group with no members, or none seen in the
                // flows, ends as not received.
                r.setReceiveStatus(ReceiveStatusEnum.NOT.getValue());
                // This lookup uses the node ID, which at this point is the group ID. The setNodeId call
                // above only rewrites it with the same value.
                List<EventGroupRelation> groupRelations = relationMap.get(r.getNodeId());
                if (CollectionUtils.isNotEmpty(groupRelations)) {
                    // Example: group 7 has members of event types A and B; a flow list holding one
                    // flow of type B makes group 7 RECEIVED.
                    List<String> eventTypes = groupRelations.stream().map(EventGroupRelation::getNode).collect(Collectors.toList());
                    // 判断事件组是否接收
                    boolean received = eventFlows.stream().anyMatch(ef -> eventTypes.contains(ef.getEventType()));
                    if (received) {
                        // 当前事件组标记为已接收
                        r.setReceiveStatus(ReceiveStatusEnum.RECEIVED.getValue());
                    }
                }
            }
        });
    }

    /**
     * 根据ID查询链路定义
     * @param id id
     * @return EventGroupChain 事件组定义
     */
    @Override
    public EventGroupChain getChainById(final Long id) {
        return eventGroupChainMapper.findOneById(id);
    }

    /**
     * 转换数据
     * @param eventGroupChain  事件组定义
     * @return EventFlowProgressDTO 链路进度
     */
    @Override
    public EventFlowProgressDTO convert(final EventGroupChain eventGroupChain) {
        return dataTranslator.convert(eventGroupChain);
    }

    /**
     * 根据事件分组ID查询关系映射
     *
     * @param groupIds 事件分组ID列表
     * @return groupId对应事件分组关系
     */
    private Map<Long, List<EventGroupRelation>> getEventGroupRelationMap(List<Long> groupIds) {
        // 根据分组ID查询分组关系
        List<EventGroupRelation> eventGroupRelations = eventGroupRelationMapper.findByGroupIds(groupIds);
        // With no relations, every group later gets a null list and stays at NOT.
        if (CollectionUtils.isEmpty(eventGroupRelations)) {
            return Maps.newHashMap();
        }
        // An event that belongs to several groups appears here once per relation.
        List<Long> eventIds = eventGroupRelations.stream().map(EventGroupRelation::getNodeId).collect(Collectors.toList());
        List<EventCollection> eventCollections = eventCollectionMapper.findByIds(eventIds);
        Map<Long, EventCollection> eventMap = CollectionUtils.isEmpty(eventCollections) ? Maps.newHashMap() :
                eventCollections.stream().collect(Collectors.toMap(EventCollection::getId, v -> v, (o, n) -> o));
        for (EventGroupRelation eventGroupRelation : eventGroupRelations) {
            // Only relations whose event collection was found get their node replaced by the event
            // type; others keep their stored node value, which is then matched against flow event
            // types as is.
            Optional.ofNullable(eventMap.get(eventGroupRelation.getNodeId())).ifPresent(c -> eventGroupRelation.setNode(c.getEventType()));
        }
        // Each relation needs a non-null group ID, since groupingBy rejects null keys.
        return eventGroupRelations.stream().collect(Collectors.groupingBy(EventGroupRelation::getGroupId));
    }

}
