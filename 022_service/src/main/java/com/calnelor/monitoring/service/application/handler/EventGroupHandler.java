/*
 * Handles create, update and delete commands for event groups, chosen by the message code
 * 'eventGroup'. A group owns EventGroupRelation rows, which handlerSupport.convert builds from the
 * body's nodeRelation list. It also stores the event types returned by compareAndCheck as one
 * comma-joined string. Checks and reads run before the handlerSupport.callTx block that does the
 * writes. Deletion is validated against NodeRelation rows whose node id is the group id, and those
 * are the rows EventGroupChainHandler writes when it links groups into chains.
 */
package com.calnelor.monitoring.service.application.handler;

import com.calnelor.general.utils.GeneralUtil;
import com.calnelor.monitoring.service.infrastructure.configuration.setting.SettingProperties;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupRelationMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.monitoring.service.infrastructure.utils.HandlerSupport;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.tech.base.core.dispatcher.anno.QueryHandler;
import com.calnelor.ultraman.app.monitoringplatform.metadata.dict.ChainType;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroup;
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
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EventGroupHandler extends DefaultEntityServiceHandler {

    private static final Logger log = LoggerFactory.getLogger(EventGroupHandler.class);

    /**
     * Supplies the chain relation map that a group's event relations are checked against.
     */
    private final SettingProperties settingProperties;

    private final EventGroupMapper eventGroupMapper;

    private final EventGroupRelationMapper eventGroupRelationMapper;

    private final HandlerSupport handlerSupport;

    private final NodeRelationMapper nodeRelationMapper;

    /**
     * Creates a group holding at least one event and returns the new group id.
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventGroup')")
    public Either<String, Long> singleCreate(SingleCreateCmd cmd) {
        return handlerSupport.wrapTry(() -> {
                    String groupCode = MapUtils.getString(cmd.getBody(), EntityMeta.EventGroup.GROUP_CODE.code());
                    ValidatorUtils.isBlank(groupCode, "事件组代码不能为空!");

                    List<Map<String, Object>> relations = (List<Map<String, Object>>) cmd.getBody().get("nodeRelation");
                    ValidatorUtils.validate(CollectionUtils.isEmpty(relations), "事件组必须包含一个事件!");

                    // Taken out of the body so the group insert gets only group fields. The
                    // relations become EventGroupRelation rows after the insert.
                    cmd.getBody().remove("nodeRelation");

                    EventGroup eventGroup = eventGroupMapper.findOneByGroupCode(groupCode);
                    ValidatorUtils.isNotNull(eventGroup, "事件组[" + groupCode + "]已存在!");

                    // Runs on the submitted list itself, whereas the chain handler checks
                    // duplicates among stored group relations.
                    boolean duplicate = handlerSupport.duplicateEvents(relations);
                    ValidatorUtils.validate(duplicate, "事件组里的事件节点不允许重复");

                    // The returned set of event types is stored on the group. Example: a result of
                    // typeA and typeB is written as "typeA,typeB" in the set's iteration order,
                    // and an empty set writes an empty string.
                    Set<String> eventTypes = handlerSupport.compareAndCheck(ChainType.EVENT_CHAIN, settingProperties.getChainRelationMap(), relations);
                    cmd.getBody().put(EntityMeta.EventGroup.EVENT_TYPES.code(), String.join(",", eventTypes));

                    return handlerSupport.callTx(() -> {
                                long groupId = eventGroupMapper.insert(cmd.getBody());
                                // Uses the id from the insert just above as the owning group id of
                                // every relation row.
                                int relationRows = eventGroupRelationMapper.insertBatch(handlerSupport.convert(groupId, relations));
                                log.info("事件组创建成功 groupCode[{}] groupId[{}] relationRows[{}]", groupCode, groupId, relationRows);
                                return groupId;
                            }
                    );
                }

                , "事件组创建失败!"
        );
    }

    /**
     * Updates a group by id and returns the count from updateById.
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventGroup')")
    public Either<String, Integer> singleUpdate(SingleUpdateCmd cmd) {
        return handlerSupport.wrapTry(() -> {
                    // The id comes from the body here, while delete takes it from the command.
                    Long id = MapUtils.getLong(cmd.getBody(), EntityMeta.EventGroup.ID.code());
                    ValidatorUtils.isNull(id, "事件组Id不能为空!");

                    String groupCode = MapUtils.getString(cmd.getBody(), EntityMeta.EventGroup.GROUP_CODE.code());

                    // Only the code's uniqueness among other groups is checked; no lookup here
                    // confirms that the id exists.
                    if (StringUtils.isNotBlank(groupCode)) {
                        EventGroup eventGroup = eventGroupMapper.findOneExcludeId(id, groupCode);
                        ValidatorUtils.isNotNull(eventGroup, "事件组[" + groupCode + "]已存在!");
                    }

                    List<Map<String, Object>> relations = (List<Map<String, Object>>) cmd.getBody().get("nodeRelation");
                    cmd.getBody().remove("nodeRelation");

                    // Without relations the event types are not recomputed and the stored
                    // relations are left untouched.
                    if (CollectionUtils.isNotEmpty(relations)) {
                        boolean duplicate = handlerSupport.duplicateEvents(relations);
                        ValidatorUtils.validate(duplicate, "事件组里的事件节点不允许重复");

                        // As on create, the event types from this check are written back, so the
                        // stored event types follow the new relations.
                        Set<String> eventTypes = handlerSupport.compareAndCheck(ChainType.EVENT_CHAIN, settingProperties.getChainRelationMap(), relations);
                        cmd.getBody().put(EntityMeta.EventGroup.EVENT_TYPES.code(), String.join(",", eventTypes));
                    }

                    return handlerSupport.callTx(() -> {
                                int delRows = 0;
                                int batchInsertRows = 0;

                                if (CollectionUtils.isNotEmpty(relations)) {
                                    // The old relations are read inside the callTx block, after
                                    // validation, and replaced wholesale by the submitted ones.
                                    List<EventGroupRelation> eventGroupRelations = eventGroupRelationMapper.findByGroupId(id);

                                    if (CollectionUtils.isNotEmpty(eventGroupRelations)) {
                                        eventGroupRelationMapper.deleteBatch(eventGroupRelations.stream().map(EventGroupRelation::getId).collect(Collectors.toList()));
                                    }

                                    batchInsertRows = eventGroupRelationMapper.insertBatch(handlerSupport.convert(id, relations));
                                }

                                // Runs whether or not relations were sent; EVENT_TYPES is in the
                                // body only when they were.
                                int ret = eventGroupMapper.updateById(cmd.getBody(), id);
                                log.info("事件链路修改成功 groupCode[{}] chainId[{}] delRows[{}] batchInsertRows[{}]", groupCode, id, delRows, batchInsertRows);
                                return ret;
                            }
                    );
                }

                , "事件组修改失败!"
        );
    }

    /**
     * Deletes a group and its event relations, returning the number of group rows deleted.
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventGroup')")
    public Either<String, Integer> singleDelete(SingleDeleteCmd cmd) {
        return handlerSupport.wrapTry(() -> {
                    Long id = GeneralUtil.asLong(cmd.getId());
                    ValidatorUtils.isNull(id, "事件组Id不能为空!");

                    EventGroup eventGroup = eventGroupMapper.findOneById(id);

                    ValidatorUtils.isNull(eventGroup, "事件组[" + id + "]不存在");

                    // Looks for any chain node pointing at this group's id; the validation below
                    // fails when one is found.
                    NodeRelation nodeRelation = nodeRelationMapper.findOneByNodeId(id);

                    ValidatorUtils.isNotNull(nodeRelation, "该事件组已在链路关系上使用无法删除!");

                    // The group's own event relations are deleted with the group row, in one
                    // transaction.
                    List<EventGroupRelation> eventGroupRelations = eventGroupRelationMapper.findByGroupId(id);
                    return handlerSupport.callTx(() -> {
                                // Relations go first, then the group row. The returned count comes
                                // from the group delete alone.
                                if (CollectionUtils.isNotEmpty(eventGroupRelations)) {
                                    eventGroupRelationMapper.deleteBatch(eventGroupRelations.stream().map(EventGroupRelation::getId).collect(Collectors.toList()));
                                }
                                return eventGroupMapper.deleteById(id);
                            }
                    );
                }

                , "事件组删除失败!"
        );
    }

    /**
     * Constructor injection; all five collaborators are final fields set once here.
     */
    public EventGroupHandler(final SettingProperties settingProperties, final EventGroupMapper eventGroupMapper, final EventGroupRelationMapper eventGroupRelationMapper, final HandlerSupport handlerSupport, final NodeRelationMapper nodeRelationMapper) {
        this.settingProperties = settingProperties;
        this.eventGroupMapper = eventGroupMapper;
        this.eventGroupRelationMapper = eventGroupRelationMapper;
        this.handlerSupport = handlerSupport;
        this.nodeRelationMapper = nodeRelationMapper;
    }
}
