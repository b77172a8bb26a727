/*
 * Handles create, update and delete commands for event chain entities and keeps each chain row in
 * step with its node relation rows. Each operation reads its fields from the command body map and
 * runs its checks inside handlerSupport.wrapTry with its own failure message. Only after those
 * checks does it hand the database writes to handlerSupport.callTx, so lookups and validation come
 * before any write. The body's "nodeRelation" list is taken out of the map and checked for
 * repeated events and against the relation rules from SettingProperties. It is then written as
 * separate node relation rows tied to the chain id.
 */
package com.calnelor.monitoring.service.application.handler;

import com.google.common.collect.Lists;
import com.calnelor.general.utils.GeneralUtil;
import com.calnelor.monitoring.service.infrastructure.configuration.setting.SettingProperties;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventChainMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventFlowMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.monitoring.service.infrastructure.utils.HandlerSupport;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.tech.base.core.dispatcher.anno.QueryHandler;
import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleCreateCmd;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleDeleteCmd;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleUpdateCmd;
import com.calnelor.ultraman.oqsengine.sdk.handler.DefaultEntityServiceHandler;

import io.vavr.control.Either;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * event chain handler.
 *
 */
@Service
public class EventChainHandler extends DefaultEntityServiceHandler {

    private static final Logger log = LoggerFactory.getLogger(EventChainHandler.class);

    private final SettingProperties settingProperties;

    private final EventChainMapper eventChainMapper;

    private final NodeRelationMapper nodeRelationMapper;

    private final EventFlowMapper eventFlowMapper;

    private final HandlerSupport handlerSupport;

    /**
     * create event chain.
     *
     * @param cmd cmd
     * @return vavr either
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventChain')")
    public Either<String, Long> singleCreate(SingleCreateCmd cmd) {
        // The checks run in a fixed order: chain code present, relation list present, chain code
        // not yet used, no repeated event in the relations, and relations allowed by the
        // configured rules. Only after all of them pass are the chain row and its relation rows
        // written.
        return handlerSupport.wrapTry(() -> {
            String chain = MapUtils.getString(cmd.getBody(), EntityMeta.EventChain.CHAIN.code());
            ValidatorUtils.isBlank(chain, "事件链路代码不能为空!");
            // The cast is unchecked, so a "nodeRelation" value that is not a list throws a
            // ClassCastException here, inside the wrapTry block.
            @SuppressWarnings("unchecked") List<Map<String, Object>> relations =
                (List<Map<String, Object>>) cmd.getBody().get("nodeRelation");
            ValidatorUtils.validate(CollectionUtils.isEmpty(relations), "事件链路上节点信息不能为空!");
            // Removed so that the map given to eventChainMapper.insert holds only chain fields.
            // The relations local still keeps the list for the later steps.
            cmd.getBody().remove("nodeRelation");
            String flowDefinition = MapUtils.getString(cmd.getBody(), EntityMeta.EventChain.FLOW_DEFINITION.code());
            // Writes the value back as a String. A non-string flow definition becomes its string
            // form, and a body with no flow definition gets a null under the same key.
            cmd.getBody().put(EntityMeta.EventChain.FLOW_DEFINITION.code(), flowDefinition);
            /*
             * 事件链路不能重复
             */
            EventChain eventChain = eventChainMapper.findOneByChain(chain);
            ValidatorUtils.isNotNull(eventChain, "事件链路[" + chain + "]已存在!");
            // 事件链路的事件节点不能重复
            boolean duplicate = this.handlerSupport.duplicateEvents(relations);
            ValidatorUtils.validate(duplicate, "事件链路的事件节点不允许重复");
            /*
             * 前端传过来的关系集合，对比节点间的关系配置
             */
            this.handlerSupport.compareAndCheck(ChainType.EVENT_CHAIN, settingProperties.getChainRelationMap(),
                relations);
            // 事件集合转map，O(1) map直接获取值
            Map<Long, EventCollection> eventCollectionMap = this.handlerSupport.relationToMap(relations);
            return handlerSupport.callTx(() -> {
                // The new chain id returned by insert becomes the owner id of every converted
                // relation row, so the chain must be inserted before its relations.
                long id = eventChainMapper.insert(cmd.getBody());
                int rows = nodeRelationMapper.insertBatch(
                    this.handlerSupport.convert(id, relations, ChainType.EVENT_CHAIN, eventCollectionMap));
                log.info("事件链路创建成功 chain[{}] chainId[{}] relationRows[{}]", chain, id, rows);
                return id;
            });
        }, "事件链路创建失败!");
    }

    /**
     * update event chain.
     *
     * @param cmd cmd
     * @return vavr either
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventChain')")
    public Either<String, Integer> singleUpdate(SingleUpdateCmd cmd) {
        // The id is required, but the chain code is checked only when one is sent. A body without
        // a code therefore updates the other fields with no uniqueness or in-use check.
        return handlerSupport.wrapTry(() -> {
            Long id = MapUtils.getLong(cmd.getBody(), EntityMeta.EventChain.ID.code());
            ValidatorUtils.isNull(id, "链路Id不能为空!");
            String chain = MapUtils.getString(cmd.getBody(), EntityMeta.EventChain.CHAIN.code());
            if (StringUtils.isNotBlank(chain)) {
                EventChain eventChain = eventChainMapper.findOneById(id);
                ValidatorUtils.isNull(eventChain, "修改链路不存在!");
                // A chain that an event flow already uses cannot have its code changed; resending
                // the same code is no change.
                EventFlow eventFlow = chain.equals(eventChain.getChain()) ? null
                    : eventFlowMapper.findOneByChain(eventChain.getChain());
                ValidatorUtils.isNotNull(eventFlow, "事件链路[" + eventChain.getChain() + "]已被使用，无法修改!");
                /*
                 *  修改事件链路代码需要判断，是否已经被使用
                 */
                eventChain = eventChainMapper.findOneExcludeId(id, chain);
                ValidatorUtils.isNotNull(eventChain, "事件链路[" + chain + "]已存在!");
            }
            // Stays empty unless new relations are sent. In that case it holds the chain's current
            // relation rows, which are deleted before the new ones are inserted.
            List<NodeRelation> nodeRelations = Lists.newArrayList();
            @SuppressWarnings("unchecked") List<Map<String, Object>> relations = (List<Map<String, Object>>)
                cmd.getBody().get("nodeRelation");
            // 避免nodeRelation传入到ORM中，场景需要修改事件链路，但是不修改链路关系，但是这里不能按照拿不到链路关系失败
            cmd.getBody().remove("nodeRelation");
            // An absent or empty list leaves the existing relations untouched. A non-empty list
            // replaces all of them, after the same duplicate and rule checks used on create.
            if (CollectionUtils.isNotEmpty(relations)) {
                // 事件链路的事件节点不能重复
                boolean duplicate = handlerSupport.duplicateEvents(relations);
                ValidatorUtils.validate(duplicate, "事件链路的事件节点不允许重复");
                /*
                 * 前端传过来的关系集合，对比节点间的关系配置
                 */
                this.handlerSupport.compareAndCheck(ChainType.EVENT_CHAIN, settingProperties.getChainRelationMap(),
                    relations);
                nodeRelations.addAll(nodeRelationMapper.findByChainId(ChainType.EVENT_CHAIN, id));
            }
            // 事件集合转map，O(1) map直接获取值
            Map<Long, EventCollection> eventCollectionMap = this.handlerSupport.relationToMap(ListUtils.emptyIfNull(relations));
            return handlerSupport.callTx(() -> {
                int delRows = 0;
                int batchInsertRows = 0;
                // Old rows are deleted by id before the new ones are inserted, so the chain never
                // keeps both sets. When no new list is sent, nothing is deleted.
                if (CollectionUtils.isNotEmpty(nodeRelations)) {
                    delRows = nodeRelationMapper.deleteBatch(
                        nodeRelations.stream().map(NodeRelation::getId).collect(Collectors.toList()));
                }
                if (CollectionUtils.isNotEmpty(relations)) {
                    batchInsertRows = nodeRelationMapper.insertBatch(
                        this.handlerSupport.convert(id, relations, ChainType.EVENT_CHAIN, eventCollectionMap));
                }
                UserInfoHolder.put(UserInfoHolder.get());
                // The body, now without "nodeRelation", is written to the row with this id. Its
                // update count is the command's result, while the relation row counts are only
                // logged.
                int ret = eventChainMapper.updateById(cmd.getBody(), id);
                log.info("事件链路修改成功 chain[{}] chainId[{}] delRows[{}] batchInsertRows[{}]", chain, id, delRows,
                    batchInsertRows);
                return ret;
            });
        }, "事件链路修改失败!");
    }

    /**
     * delete event chain.
     *
     * @param cmd cmd
     * @return vavr either
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventChain')")
    public Either<String, Integer> singleDelete(SingleDeleteCmd cmd) {
        // The chain must exist before anything is deleted. Its relation rows are read before
        // callTx so that their ids are ready for the batch delete.
        return handlerSupport.wrapTry(() -> {
            Long id = GeneralUtil.asLong(cmd.getId());
            ValidatorUtils.isNull(id, "链路Id不能为空!");
            EventChain eventChain = eventChainMapper.findOneById(id);
            ValidatorUtils.isNull(eventChain, "链路[" + id + "]不存在");
            /*
             * 删除的时候是检查节点关系表是否存在，而不是检查事件流表
             */
            List<NodeRelation> nodeRelations = nodeRelationMapper.findByChainId(ChainType.EVENT_CHAIN, eventChain.getId());
            // A one-element array is used because a local variable captured by the lambda cannot
            // be reassigned. The lambda stores the relation delete count in it for the log line.
            final int[] delRows = {0};
            return handlerSupport.callTx(() -> {
                // The chain row is deleted first and its count becomes the result. Relation rows
                // are deleted only when some were found.
                int rows = eventChainMapper.deleteById(id);
                if (CollectionUtils.isNotEmpty(nodeRelations)) {
                    delRows[0] = nodeRelationMapper.deleteBatch(
                        nodeRelations.stream().map(NodeRelation::getId).collect(Collectors.toList()));
                }
                log.info("事件链路删除成功 chain[{}] chainId[{}] delRows[{}] rows[{}]", eventChain.getChain(), id, delRows[0],
                    rows);
                return rows;
            });
        }, "事件链路删除失败!");
    }

    public EventChainHandler(final SettingProperties settingProperties, final EventChainMapper eventChainMapper,
                             final NodeRelationMapper nodeRelationMapper, final EventFlowMapper eventFlowMapper,
                             final HandlerSupport handlerSupport) {
        this.settingProperties = settingProperties;
        this.eventChainMapper = eventChainMapper;
        this.nodeRelationMapper = nodeRelationMapper;
        this.eventFlowMapper = eventFlowMapper;
        this.handlerSupport = handlerSupport;
    }
}
