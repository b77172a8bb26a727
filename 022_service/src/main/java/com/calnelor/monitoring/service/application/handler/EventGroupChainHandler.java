/*
 * Handles create, update and delete commands for event group chains, chosen by the QueryHandler
 * condition on the message code 'eventGroupChain'. Each method passes its work to
 * handlerSupport.wrapTry together with a failure message and returns the resulting Either. All
 * validation and reads happen first. The writes to the chain row and its NodeRelation rows are
 * grouped in a handlerSupport.callTx block. The body's nodeRelation list is taken out of the body
 * before any write, so the chain mapper gets only chain fields, while the list becomes
 * NodeRelation rows tied to the chain id.
 */
package com.calnelor.monitoring.service.application.handler;

import com.google.common.collect.Lists;
import com.calnelor.general.utils.GeneralUtil;
import com.calnelor.monitoring.service.infrastructure.configuration.setting.SettingProperties;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventFlowMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupChainMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupRelationMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.monitoring.service.infrastructure.utils.HandlerSupport;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.tech.base.core.dispatcher.anno.QueryHandler;
import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventFlow;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroup;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupChain;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupRelation;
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

@Service
public class EventGroupChainHandler extends DefaultEntityServiceHandler {

    private static final Logger log = LoggerFactory.getLogger(EventGroupChainHandler.class);

    /**
     * Supplies the chain relation map that compareAndCheck validates the submitted node relations
     * against.
     */
    private final SettingProperties settingProperties;

    private final EventGroupChainMapper eventGroupChainMapper;

    private final EventGroupRelationMapper eventGroupRelationMapper;

    private final NodeRelationMapper nodeRelationMapper;

    private final EventFlowMapper eventFlowMapper;

    /**
     * Shared helper for the try wrapper, the callTx block, relation checks and the conversion of
     * relation maps into NodeRelation rows.
     */
    private final HandlerSupport handlerSupport;

    /**
     * Creates a chain and its node relations and returns the new chain id. The chain code and a
     * non-empty relation list are both validated before anything is written.
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventGroupChain')")
    public Either<String, Long> singleCreate(SingleCreateCmd cmd) {
        return handlerSupport.wrapTry(() -> {
                    String chain = MapUtils.getString(cmd.getBody(), EntityMeta.EventGroupChain.CHAIN.code());
                    ValidatorUtils.isBlank(chain, "事件组链路代码不能为空!");

                    // Unchecked cast: each element is expected to be a map carrying a nodeId,
                    // which here is an event group id.
                    List<Map<String, Object>> relations = (List<Map<String, Object>>) cmd.getBody().get("nodeRelation");

                    ValidatorUtils.validate(CollectionUtils.isEmpty(relations), "事件组链路上节点信息不能为空!");

                    // Removed before the insert so the list is not written as a chain field. The
                    // local relations variable still holds it for building the node rows.
                    cmd.getBody().remove("nodeRelation");

                    // Re-putting the value normalises it: MapUtils.getString turns a non-string
                    // value into its toString form and a missing key into an explicit null entry.
                    String flowDefinition = MapUtils.getString(cmd.getBody(), EntityMeta.EventChain.FLOW_DEFINITION.code());
                    cmd.getBody().put(EntityMeta.EventChain.FLOW_DEFINITION.code(), flowDefinition);

                    // Looks up the exact code; a hit means the code is already taken.
                    EventGroupChain eventGroupChain = eventGroupChainMapper.findOneByChain(chain);

                    ValidatorUtils.isNotNull(eventGroupChain, "事件组链路[" + chain + "]已存在!");

                    // MapUtils.getLong gives null for a relation without a nodeId, so this list
                    // can contain nulls.
                    List<Long> groupIds = relations.stream().map(r -> MapUtils.getLong(r, "nodeId")).collect(Collectors.toList());

                    List<EventGroupRelation> eventGroupRelations = eventGroupRelationMapper.findByGroupIds(groupIds);

                    if (CollectionUtils.isNotEmpty(eventGroupRelations)) {
                        // A chain may not reach the same event through two groups. Example: group
                        // 10 holds events 1 and 2 and group 11 holds events 2 and 3. That gives
                        // four relation rows but three distinct node ids, and since 3 != 4 the
                        // create fails validation.
                        long countDistinct = eventGroupRelations.stream().map(EventGroupRelation::getNodeId).distinct().count();
                        ValidatorUtils.validate(countDistinct != CollectionUtils.size(eventGroupRelations), "事件组中存在重复事件!");
                    }

                    // Checked against the EVENT_GROUP_CHAIN rules of the configured map, while
                    // EventGroupHandler checks its relations under EVENT_CHAIN.
                    handlerSupport.compareAndCheck(ChainType.EVENT_GROUP_CHAIN, settingProperties.getChainRelationMap(), relations);

                    // Built before the callTx block, so group lookups happen outside the writes,
                    // and then passed to convertByGroup.
                    Map<Long, EventGroup> eventGroupMap = handlerSupport.relationToGroupMap(relations);

                    return handlerSupport.callTx(() -> {
                        // The insert must come first, because its returned id is the chain id
                        // given to every converted node relation.
                        long id = eventGroupChainMapper.insert(cmd.getBody());
                        int rows = nodeRelationMapper.insertBatch(handlerSupport.convertByGroup(id, relations, ChainType.EVENT_GROUP_CHAIN, eventGroupMap));
                        log.info("事件组链路创建成功 chain[{}] chainId[{}] relationRows[{}]", chain, id, rows);
                        return id;
                    });
                }

                , "事件组链路创建失败!"
        );
    }


    /**
     * Updates a chain by id and returns the count from updateById. Both a code change and a new
     * relation list are optional.
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventGroupChain')")
    public Either<String, Integer> singleUpdate(SingleUpdateCmd cmd) {
        return handlerSupport.wrapTry(() -> {
                    Long id = MapUtils.getLong(cmd.getBody(), EntityMeta.EventGroupChain.ID.code());
                    ValidatorUtils.isNull(id, "事件组链路Id不能为空!");

                    String chain = MapUtils.getString(cmd.getBody(), EntityMeta.EventGroupChain.CHAIN.code());

                    // A blank or absent code skips every code check, and the existence check on
                    // the id runs only in this branch.
                    if (StringUtils.isNotBlank(chain)) {
                        EventGroupChain eventGroupChain = eventGroupChainMapper.findOneById(id);

                        ValidatorUtils.isNull(eventGroupChain, "修改链路不存在!");

                        // A chain referenced by an event flow under its current code cannot be
                        // renamed, so the flow lookup uses the stored code, not the new one; resending
                        // the same code is no rename.
                        EventFlow eventFlow = chain.equals(eventGroupChain.getChain()) ? null : eventFlowMapper.findOneByChain(eventGroupChain.getChain());

                        ValidatorUtils.isNotNull(eventFlow, "事件链路[" + chain + "]已被使用，无法修改!");

                        // Looks for the new code on any other chain; excluding id lets a chain
                        // resend its own code.
                        eventGroupChain = eventGroupChainMapper.findOneExcludeId(id, chain);

                        ValidatorUtils.isNotNull(eventGroupChain, "事件链路[" + chain + "]已存在!");
                    }

                    List<NodeRelation> nodeRelations = Lists.newArrayList();
                    List<Map<String, Object>> relations = (List<Map<String, Object>>) cmd.getBody().get("nodeRelation");
                    cmd.getBody().remove("nodeRelation");

                    // A missing or empty relation list leaves nodeRelations empty, so the block
                    // below neither deletes nor inserts and the stored relations stay unchanged.
                    if (CollectionUtils.isNotEmpty(relations)) {
                        List<Long> groupIds = relations.stream().map(r -> MapUtils.getLong(r, "nodeId")).collect(Collectors.toList());

                        List<EventGroupRelation> eventGroupRelations = eventGroupRelationMapper.findByGroupIds(groupIds);

                        if (CollectionUtils.isNotEmpty(eventGroupRelations)) {
                            long countDistinct = eventGroupRelations.stream().map(EventGroupRelation::getNodeId).distinct().count();
                            ValidatorUtils.validate(countDistinct != CollectionUtils.size(eventGroupRelations), "事件组中存在重复事件!");
                        }

                        handlerSupport.compareAndCheck(ChainType.EVENT_GROUP_CHAIN, settingProperties.getChainRelationMap(), relations);
                        // Current relations are read before the writes, so the delete below
                        // targets the rows that existed at validation time.
                        nodeRelations.addAll(nodeRelationMapper.findByChainId(ChainType.EVENT_GROUP_CHAIN, id));
                    }

                    // emptyIfNull covers the case where no nodeRelation key was sent at all.
                    Map<Long, EventGroup> eventGroupMap = handlerSupport.relationToGroupMap(ListUtils.emptyIfNull(relations));

                    return handlerSupport.callTx(() -> {
                                int delRows = 0;
                                int batchInsertRows = 0;
                                // Old relations are deleted if the chain had any, and the sent
                                // ones inserted, so a chain with none stored gets them too.
                                if (CollectionUtils.isNotEmpty(nodeRelations)) {
                                    delRows = nodeRelationMapper.deleteBatch(nodeRelations.stream().map(NodeRelation::getId).collect(Collectors.toList()));
                                }
                                if (CollectionUtils.isNotEmpty(relations)) {
                                    batchInsertRows = nodeRelationMapper.insertBatch(handlerSupport.convertByGroup(id, relations, ChainType.EVENT_GROUP_CHAIN, eventGroupMap));
                                }

                                UserInfoHolder.put(UserInfoHolder.get());

                                // The body now holds only chain fields, since nodeRelation was
                                // removed earlier.
                                int ret = eventGroupChainMapper.updateById(cmd.getBody(), id);

                                log.info("事件组链路修改成功 chain[{}] chainId[{}] delRows[{}] batchInsertRows[{}]", chain, id, delRows, batchInsertRows);

                                return ret;
                            }
                    );
                }

                , "事件链路修改失败!"
        );
    }

    /**
     * Deletes a chain and all its node relations, returning the number of chain rows deleted.
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventGroupChain')")
    public Either<String, Integer> singleDelete(SingleDeleteCmd cmd) {
        return handlerSupport.wrapTry(() -> {
                    Long id = GeneralUtil.asLong(cmd.getId());
                    ValidatorUtils.isNull(id, "事件组链路Id不能为空!");

                    EventGroupChain eventGroupChain = eventGroupChainMapper.findOneById(id);

                    ValidatorUtils.isNull(eventGroupChain, "链路[" + id + "]不存在");

                    // 删除链路下所有链接关系
                    List<NodeRelation> nodeRelations = nodeRelationMapper.findByChainId(ChainType.EVENT_GROUP_CHAIN, eventGroupChain.getId());

                    // A one-element array lets the lambda assign the count, because a plain local
                    // captured by a lambda must be effectively final.
                    int[] delRows = {0};
                    return handlerSupport.callTx(() -> {
                                // The returned count covers only the chain row; relation deletions
                                // appear only in the log.
                                int rows = eventGroupChainMapper.deleteById(id);

                                if (CollectionUtils.isNotEmpty(nodeRelations)) {
                                    delRows[0] = nodeRelationMapper.deleteBatch(nodeRelations.stream().map(NodeRelation::getId).collect(Collectors.toList()));
                                }

                                log.info("事件组链路删除成功 chain[{}] chainId[{}] delRows[{}] rows[{}]", eventGroupChain.getChain(), id, delRows[0], rows);

                                return rows;
                            }
                    );
                }

                , "事件组链路删除失败!"
        );
    }

    /**
     * Constructor injection; each of the six collaborators is a final field set once here.
     */
    public EventGroupChainHandler(final SettingProperties settingProperties, final EventGroupChainMapper eventGroupChainMapper, final EventGroupRelationMapper eventGroupRelationMapper, final NodeRelationMapper nodeRelationMapper, final EventFlowMapper eventFlowMapper, final HandlerSupport handlerSupport) {
        this.settingProperties = settingProperties;
        this.eventGroupChainMapper = eventGroupChainMapper;
        this.eventGroupRelationMapper = eventGroupRelationMapper;
        this.nodeRelationMapper = nodeRelationMapper;
        this.eventFlowMapper = eventFlowMapper;
        this.handlerSupport = handlerSupport;
    }
}
