/*
 * Turns relation descriptions into NodeRelation or EventGroupRelation entities and checks them
 * against stored event collections and groups. Each description is a map with nodeId, prevNodeIds,
 * nextNodeIds and flowId keys. The id lookups built from the mappers feed the convert methods,
 * which copy each node's event type or group code onto it. Failures surface as BusinessException,
 * which wrapTry turns into an Either with a message. The injected mappers are the only state, and
 * each call uses them for lookups by ids.
 */
package com.calnelor.monitoring.service.infrastructure.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.calnelor.general.utils.exception.BusinessException;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventCollectionMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupRelationMapper;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroup;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;
import com.calnelor.ultraman.oqsengine.sdk.transactional.annotation.OqsTransactional;

import io.vavr.control.Either;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HandlerSupport {

    private static final Logger log = LoggerFactory.getLogger(HandlerSupport.class);

    /**
     * Read only by compareAndCheck, to expand groups into their member events.
     */
    private final EventGroupRelationMapper eventGroupRelationMapper;
    private final EventCollectionMapper eventCollectionMapper;
    private final EventGroupMapper eventGroupMapper;

    /**
     * BusinessException messages go into the Left unchanged and unlogged; any other Exception is
     * logged and its message is appended to error, so a null message yields error followed by
     * "null"; an Error is not caught.
     */
    public <R> Either<String, R> wrapTry(Supplier<R> supplier, String error) {
        try {
            return Either.right(supplier.get());
        } catch (BusinessException be) {
            return Either.left(be.getMessage());
        } catch (Exception e) {
            log.error("", e);
            return Either.left(error + e.getMessage());
        }
    }

    /**
     * The body adds nothing; the supplier's work runs under whatever OqsTransactional applies when
     * this bean method is called.
     */
    @OqsTransactional
    public <T> T callTx(Supplier<T> supplier) {
        return supplier.get();
    }

    /**
     * Fetches all distinct nodeIds in one query (a missing nodeId adds null to the set); a
     * repeated group id keeps the later entry, and an empty fetch gives a new empty HashMap.
     */
    public Map<Long, EventGroup> relationToGroupMap(List<Map<String, Object>> relations) {
        Set<Long> nodeIds = relations.stream().map(item -> MapUtils.getLong(item, "nodeId")).collect(Collectors.toSet());
        List<EventGroup> eventGroups = eventGroupMapper.findByIds(nodeIds);
        return CollectionUtils.isEmpty(eventGroups) ? Maps.newHashMap() :
                eventGroups.stream().collect(Collectors.toMap(EventGroup::getId, v -> v, (o, n) -> n));
    }

    /**
     * Same as relationToGroupMap, but for event collections keyed by collection id.
     */
    public Map<Long, EventCollection> relationToMap(List<Map<String, Object>> relations) {
        Set<Long> nodeIds = relations.stream().map(item -> MapUtils.getLong(item, "nodeId")).collect(Collectors.toSet());
        List<EventCollection> eventCollections = eventCollectionMapper.findByIds(nodeIds);
        return CollectionUtils.isEmpty(eventCollections) ? Maps.newHashMap() :
                eventCollections.stream().collect(Collectors.toMap(EventCollection::getId, v -> v, (o, n) -> n));
    }

    /**
     * Throws BusinessException on the first broken rule, otherwise returns the distinct event
     * types the relations resolve to; any other chain type passes only the key checks and returns
     * an empty set.
     */
    public Set<String> compareAndCheck(ChainType chainType, Map<String, Object> source, List<Map<String, Object>> target) {
        for (Map<String, Object> item : target) {
            // Each relation must have exactly the template's keys: the difference rejects extra
            // keys and the size check rejects missing ones, so template {nodeId, flowId} against
            // relation {nodeId} passes the first and fails the second.
            SetUtils.SetView view = SetUtils.difference(item.keySet(), source.keySet());
            ValidatorUtils.isNotEmpty(view, "关系结构不存在[" + view.toString() + "]");
            ValidatorUtils.validate(source.keySet().size() != item.keySet().size(), "关系结构和定义的结构不一致!");
        }

        List<EventCollection> eventCollections = Lists.newArrayList();

        // Blank nodeIds are skipped here, and duplicates count once in the size checks below.
        Set<Long> nodeIds = target.stream()
                .filter(r -> StringUtils.isNotBlank(MapUtils.getString(r, "nodeId")))
                .map(r -> MapUtils.getLong(r, "nodeId")).collect(Collectors.toSet());

        if (ChainType.EVENT_CHAIN.equals(chainType)) {
            eventCollections.addAll(eventCollectionMapper.findByIds(nodeIds));
            // With ids {1,2} and only 1 stored, sizes 1 and 2 differ and validation fails.
            ValidatorUtils.validate(nodeIds.size() != eventCollections.size(), "关系节点上有不存在的节点!");
        }

        if (ChainType.EVENT_GROUP_CHAIN.equals(chainType)) {
            List<EventGroupRelation> eventGroupRelations = eventGroupRelationMapper.findByGroupIds(nodeIds);
            // alert throws, so the stream below never sees an empty relation list.
            if (CollectionUtils.isEmpty(eventGroupRelations)) {
                ValidatorUtils.alert("关系节点上的节点无效");
            }

            Set<Long> eventIds = eventGroupRelations.stream().map(EventGroupRelation::getNodeId).collect(Collectors.toSet());
            eventCollections.addAll(eventCollectionMapper.findByIds(eventIds));
            // For 3 groups resolving to 2 events, 2 < 3 fails.
            ValidatorUtils.validate(CollectionUtils.size(eventCollections) < nodeIds.size(), "有效事件数不能小于分组数!");
        }

        return eventCollections.stream().map(EventCollection::getEventType).collect(Collectors.toSet());
    }

    /**
     * One NodeRelation per relation in input order; an id missing from eventGroupMap leaves the
     * node name unset rather than failing.
     */
    public List<NodeRelation> convertByGroup(Long chainId, List<Map<String, Object>> relations, ChainType chainType, Map<Long, EventGroup> eventGroupMap) {
        List<NodeRelation> nodes = Lists.newArrayList();
        for (Map<String, Object> item : relations) {
            NodeRelation node = new NodeRelation();
            node.setChainId(chainId);
            node.setChainType(chainType.code());
            node.setNodeId(MapUtils.getLong(item, "nodeId"));
            // An absent or empty list leaves the field null; otherwise entries are stored
            // comma-joined.
            node.setPrevNodeIds(CommonUtils.join((List) item.get("prevNodeIds"), ","));
            node.setNextNodeIds(CommonUtils.join((List) item.get("nextNodeIds"), ","));
            node.setFlowId(MapUtils.getString(item, "flowId"));
            Optional.ofNullable(eventGroupMap.get(node.getNodeId())).ifPresent(e -> node.setNode(e.getGroupCode()));
            nodes.add(node);
        }

        return nodes;
    }

    /**
     * Same mapping as convertByGroup, but the node name comes from the event type in
     * eventCollectionMap.
     */
    public List<NodeRelation> convert(Long chainId, List<Map<String, Object>> relations, ChainType chainType, Map<Long, EventCollection> eventCollectionMap) {
        List<NodeRelation> nodes = Lists.newArrayList();
        for (Map<String, Object> item : relations) {
            NodeRelation node = new NodeRelation();
            node.setChainId(chainId);
            node.setChainType(chainType.code());
            node.setNodeId(MapUtils.getLong(item, "nodeId"));
            node.setPrevNodeIds(CommonUtils.join((List) item.get("prevNodeIds"), ","));
            node.setNextNodeIds(CommonUtils.join((List) item.get("nextNodeIds"), ","));
            node.setFlowId(MapUtils.getString(item, "flowId"));
            Optional.ofNullable(eventCollectionMap.get(node.getNodeId())).ifPresent(e -> node.setNode(e.getEventType()));
            nodes.add(node);
        }

        return nodes;
    }

    /**
     * Group members carry only the group id, link lists and flow id, with no chain fields or node
     * name.
     */
    public List<EventGroupRelation> convert(Long groupId, List<Map<String, Object>> relations) {
        List<EventGroupRelation> nodes = Lists.newArrayList();
        for (Map<String, Object> item : relations) {
            EventGroupRelation node = new EventGroupRelation();
            node.setGroupId(groupId);
            node.setNodeId(MapUtils.getLong(item, "nodeId"));
            node.setPrevNodeIds(CommonUtils.join((List) item.get("prevNodeIds"), ","));
            node.setNextNodeIds(CommonUtils.join((List) item.get("nextNodeIds"), ","));
            node.setFlowId(MapUtils.getString(item, "flowId"));
            nodes.add(node);
        }

        return nodes;
    }


    /**
     * For nodeIds 1, 1, 2 the distinct count 2 is below size 3, giving true; relations without a
     * nodeId all count as one null value.
     */
    public boolean duplicateEvents(List<Map<String, Object>> relations) {
        long distinctCount = relations.stream().map(r ->
                MapUtils.getString(r, "nodeId")).distinct().count();
        return distinctCount < relations.size();
    }

    /**
     * Spring supplies the three mappers through this single constructor.
     */
    public HandlerSupport(final EventGroupRelationMapper eventGroupRelationMapper,
                          final EventCollectionMapper eventCollectionMapper,
                          final EventGroupMapper eventGroupMapper) {
        this.eventGroupRelationMapper = eventGroupRelationMapper;
        this.eventCollectionMapper = eventCollectionMapper;
        this.eventGroupMapper = eventGroupMapper;
    }
}
