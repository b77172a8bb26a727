/*
 * Handles create, update and delete commands for event collection entities, each wrapped in
 * handlerSupport.wrapTry with its own failure message. Create and update keep the event type
 * unique across collections and name the registering user in the rejection. Delete is refused
 * while the event is still referenced by a chain node relation or an event group relation. Each
 * command writes one row directly through EventCollectionMapper, without callTx.
 */
package com.calnelor.monitoring.service.application.handler;

import com.calnelor.general.utils.GeneralUtil;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventCollectionMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.EventGroupRelationMapper;
import com.calnelor.monitoring.service.infrastructure.repository.mapper.NodeRelationMapper;
import com.calnelor.monitoring.service.infrastructure.utils.HandlerSupport;
import com.calnelor.monitoring.service.infrastructure.utils.ValidatorUtils;
import com.calnelor.tech.base.core.dispatcher.anno.QueryHandler;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventCollection;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.EventGroupRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.entity.NodeRelation;
import com.calnelor.ultraman.app.monitoringplatform.metadata.meta.EntityMeta;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleCreateCmd;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleDeleteCmd;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleUpdateCmd;
import com.calnelor.ultraman.oqsengine.sdk.handler.DefaultEntityServiceHandler;

import io.vavr.control.Either;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * event collection handler.
 *
 */
@Service
public class EventCollectionHandler extends DefaultEntityServiceHandler {

    private static final Logger log = LoggerFactory.getLogger(EventCollectionHandler.class);

    private final HandlerSupport handlerSupport;

    private final NodeRelationMapper nodeRelationMapper;

    private final EventGroupRelationMapper eventGroupRelationMapper;

    private final EventCollectionMapper eventCollectionMapper;

    /**
     * create event collection.
     *
     * @param cmd cmd
     * @return vavr either
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventCollection')")
    public Either<String, Long> singleCreate(SingleCreateCmd cmd) {
        // The condition expression selects commands whose metadata code is 'eventCollection'. The
        // event type is the only field checked before the body is inserted and the new id
        // returned.
        return handlerSupport.wrapTry(() -> {
            String eventType = MapUtils.getString(cmd.getBody(), EntityMeta.EventCollection.EVENT_TYPE.code());
            ValidatorUtils.isBlank(eventType, "事件类型不能为空!");
            // Any existing collection with this type blocks creation. For example, if type
            // "order.paid" was registered by a user whose apply user name is blank, the message
            // names "他人" (others) instead.
            EventCollection eventCollection = eventCollectionMapper.findOneByEventType(eventType);
            if (null != eventCollection) {
                ValidatorUtils.alert("事件类型["
                    + eventType
                    + "]已被["
                    + StringUtils.defaultIfBlank(eventCollection.getApplyUserName(), "他人")
                    + "]注册!");
            }
            // The whole body is passed to insert unchanged, along with any other fields it
            // carries.
            return eventCollectionMapper.insert(cmd.getBody());
        }, "事件创建失败!");
    }

    /**
     * update event collection.
     *
     * @param cmd cmd
     * @return vavr either
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventCollection')")
    public Either<String, Integer> singleUpdate(SingleUpdateCmd cmd) {
        // Both the id and the event type are required, so a body that changes only other fields
        // must still resend the current event type.
        return handlerSupport.wrapTry(() -> {
            Long id = MapUtils.getLong(cmd.getBody(), EntityMeta.EventCollection.ID.code());
            ValidatorUtils.isNull(id, "事件Id不能为空!");
            String eventType = MapUtils.getString(cmd.getBody(), EntityMeta.EventCollection.EVENT_TYPE.code());
            ValidatorUtils.isBlank(eventType, "事件类型不能为空!");
            // Passes the collection's own id along with the type. A collection found here blocks
            // the update with the same registered-by message used on create.
            EventCollection eventCollection = eventCollectionMapper.findOneExcludeId(id, eventType);
            if (null != eventCollection) {
                ValidatorUtils.alert("事件类型["
                    + eventType
                    + "]已被["
                    + StringUtils.defaultIfBlank(eventCollection.getApplyUserName(), "他人")
                    + "]注册!");
            }
            return eventCollectionMapper.updateById(cmd.getBody(), id);
        }, "事件修改失败!");
    }

    /**
     * delete event collection.
     * 从链路关系表和事件组关系表中查目标节点的关系，查到就不允许删除
     *
     * @param cmd cmd
     * @return vavr either
     */
    @QueryHandler(condition = "msg.getMetaData().get('code').equals('eventCollection')")
    public Either<String, Integer> singleDelete(SingleDeleteCmd cmd) {
        return handlerSupport.wrapTry(() -> {
            // The id comes from the command rather than the body, and GeneralUtil.asLong converts
            // it before the null check.
            Long id = GeneralUtil.asLong(cmd.getId());
            ValidatorUtils.isNull(id, "事件Id不能为空!");
            // Chain node relations are checked first, then event group relations. Either reference
            // stops the delete, so an event must be removed from every chain and group before it
            // can be deleted.
            NodeRelation nodeRelation = nodeRelationMapper.findOneByNodeId(id);
            if (null != nodeRelation) {
                ValidatorUtils.alert("该事件已在链路关系{}上使用无法删除!", nodeRelation.getChainType());
            }
            EventGroupRelation eventGroupRelation = eventGroupRelationMapper.findOneByNodeId(id);
            if (null != eventGroupRelation) {
                ValidatorUtils.alert("该事件已在事件组{}上使用无法删除!", eventGroupRelation.getNode());
            }
            // Reached only when neither lookup found a reference, and the mapper's result becomes
            // the command's result.
            return eventCollectionMapper.deleteById(id);
        }, "事件删除失败!");
    }

    public EventCollectionHandler(final HandlerSupport handlerSupport,
                                  final NodeRelationMapper nodeRelationMapper,
                                  final EventGroupRelationMapper eventGroupRelationMapper,
                                  final EventCollectionMapper eventCollectionMapper) {
        this.handlerSupport = handlerSupport;
        this.nodeRelationMapper = nodeRelationMapper;
        this.eventGroupRelationMapper = eventGroupRelationMapper;
        this.eventCollectionMapper = eventCollectionMapper;
    }
}
