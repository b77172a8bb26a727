/*
 * Builds a leveled node tree for a chain and, in calculation, pairs it with the event flows of one
 * trace. calculation loads the trace's event flows and asks the subclass for the chain's node
 * relations through relations. It then takes roots by blank prevNodeIds and lets calculationLevel
 * walk nextNodeIds depth-first into a flat NodeRelationDTO list. Node ids from that list, together
 * with the event flows, then go to the subclass's fillNodeReceiveStatus. Subclasses also supply
 * chainType, getChainById and convert, which other services use to build a chain view without a
 * trace.
 */
package com.calnelor.monitoring.service.application.serivce;

import com.google.common.collect.Lists;
import com.calnelor.general.common.ApplicationContextHolder;
import com.calnelor.general.utils.GeneralUtil;
import com.calnelor.monitoring.service.api.model.EventFlowProgressDTO;
import com.calnelor.monitoring.service.api.model.NodeRelationDTO;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventFlowMapper;
import com.calnelor.monitoring.service.infrastructure.utils.CommonUtils;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 链路进度计算抽象类
 * @param <T> 链路实体信息
 */
public abstract class AbstractProgressCalculationService<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractProgressCalculationService.class);

    /**
     * 链路类型
     * @return ChainType
     */
    protected abstract ChainType chainType();

    /**
     * 链路关系
     * @param chain chain
     * @param progressDTO progressDTO
     * @return List
     */
    protected abstract List<NodeRelation> relations(String chain, EventFlowProgressDTO progressDTO);

    /**
     * 填充节点接收状态
     * @param targetRelations targetRelations
     * @param nodeIds nodeIds
     * @param eventFlows eventFlows
     */
    public abstract void fillNodeReceiveStatus(List<NodeRelationDTO> targetRelations, List<Long> nodeIds, List<EventFlow> eventFlows);

    /**
     * 获取链路实体对象
     * @param chainId chainId
     * @return T
     */
    public abstract T getChainById(Long chainId);

    /**
     * 链路进度计算
     * @param chain chain
     * @param traceId traceId
     * @return EventFlowProgressDTO
     */
    public EventFlowProgressDTO calculation(String chain, String traceId){
        // The chain code is checked first; the trace id is then checked only indirectly, by
        // requiring at least one event flow for it.
        ValidatorUtils.isNull(chain,"链路代码不能为空");
        EventFlowProgressDTO progressDTO = new EventFlowProgressDTO();
        progressDTO.setTraceId(traceId);
        // The mapper is looked up from the application context on each call, since this abstract
        // class holds no injected fields.
        EventFlowMapper eventFlowMapper = ApplicationContextHolder.getBean(EventFlowMapper.class);
        List<EventFlow> eventFlows = eventFlowMapper.findByTraceId(traceId);
        ValidatorUtils.isEmpty(eventFlows,"未找到有效数据");

        // 计算链路节点关联关系
        List<NodeRelation> nodeRelations = relations(chain, progressDTO);

        // Checked after relations runs. relations is also given progressDTO, so a subclass can set
        // chain details on it along the way.
        ValidatorUtils.isEmpty(nodeRelations,"未找到"+chain+"有效链路关系");

        List<NodeRelationDTO> targetRelations = Lists.newArrayList();
        int level = 0;
        // 首节点
        if (CollectionUtils.isNotEmpty(nodeRelations)) {
            List<NodeRelation> relations = nodeRelations.stream().filter(n-> StringUtils.isBlank(n.getPrevNodeIds())).collect(Collectors.toList());
            calculationLevel(nodeRelations, relations, level, targetRelations);
        }

        if (CollectionUtils.isNotEmpty(targetRelations)) {
            // Relations without a node id are left out, and fillNodeReceiveStatus is skipped when
            // none remain.
            List<Long> nodeIds = targetRelations.stream().filter(r -> r.getNodeId() != null).map(NodeRelationDTO::getNodeId).collect(Collectors.toList());
            // 填充节点信息
            if (CollectionUtils.isNotEmpty(nodeIds)) {
                fillNodeReceiveStatus(targetRelations, nodeIds, eventFlows);
            }

        }
        // Set even when empty, so a chain whose relations have no root yields a DTO with an empty
        // relations list.
        progressDTO.setRelations(targetRelations);
        return progressDTO;
    }

    /**
     * 生成返回信息
     * @param chainObj chainObj
     * @return EventFlowProgressDTO
     */
    public abstract EventFlowProgressDTO convert(T chainObj);
    /**
     * 链路计算处理
     * @param nodeRelations nodeRelations
     * @param roots roots
     * @param level level
     * @param targetRelations targetRelations
     */
    public void calculationLevel(List<NodeRelation> nodeRelations, List<NodeRelation> roots, int level, List<NodeRelationDTO> targetRelations) {
        // Depth-first: each root is added, and each of its next nodes is expanded before the next
        // root. A node already in targetRelations is skipped, which also ends cycles. A node
        // reachable by two paths therefore keeps the level of the first path walked. For example,
        // with A next B,C and B next C, A is 0, B is 1 and C is 2 via B, and A's own link to C is
        // skipped.
        for (NodeRelation root : roots) {
            long count = targetRelations.stream().filter(r -> r.getNodeId().equals(root.getNodeId())).count();
            if (count > 0) {
                continue;
            }
            NodeRelationDTO relationDTO = new NodeRelationDTO();
            relationDTO.setId(root.getId());
            relationDTO.setLevel(level);

            relationDTO.setNodeId(root.getNodeId());
            relationDTO.setNode(root.getNode());

            relationDTO.setPrevNodeIds(CommonUtils.split(root.getPrevNodeIds(),",", GeneralUtil::asLong));
            relationDTO.setNextNodeIds(CommonUtils.split(root.getNextNodeIds(),",", GeneralUtil::asLong));

            relationDTO.setFlowId(root.getFlowId());

            targetRelations.add(relationDTO);

            String[] nextNodeIds = StringUtils.split(root.getNextNodeIds(), ",");
            if (ArrayUtils.isNotEmpty(nextNodeIds)) {
                for (String nextNodeId : nextNodeIds) {
                    // Ids are matched as strings against each relation's node id; an id with no
                    // matching relation adds nothing.
                    List<NodeRelation> nextRoots = nodeRelations.stream().filter(n -> nextNodeId.equals(GeneralUtil.asString(n.getNodeId()))).collect(Collectors.toList());
                    // Children get level + 1 and share the same targetRelations, so the check
                    // above sees the nodes from every branch.
                    calculationLevel(nodeRelations, nextRoots,level+1, targetRelations);
                }
            }
        }
    }
}
