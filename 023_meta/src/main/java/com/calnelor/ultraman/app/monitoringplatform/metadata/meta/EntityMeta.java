/*
 * Defines the metadata constants for a set of stored entities, with one nested interface per
 * entity. Each interface exposes its entity code through a static code() method and, in most
 * cases, a fixed numeric id through a static id() method. Each interface also declares one
 * TypedField constant per attribute, built from the attribute's Java value class and its exact
 * name string. Nothing here is built or changed at run time: interface fields are implicitly
 * public static final and are created once, when their interface is first initialized. Name
 * strings mix snake_case and camelCase, so take them from these constants rather than retyping
 * them.
 */
package com.calnelor.ultraman.app.monitoringplatform.metadata.meta;

import com.calnelor.ultraman.bocp.gen.typed.TypedField;

import java.time.LocalDateTime;

/**
 * Serves only as a namespace: it declares no fields or methods of its own. Member interfaces are
 * implicitly static, so a constant is reached as EntityMeta.DataNode.CHAIN without creating any
 * instance.
 */
public class EntityMeta {
    /**
     * 操作日志
     */
    public interface OqsengineSdkOmAuditLog{
        /**
         * A static interface method is not inherited by implementing classes, so it must be called
         * through the interface name, as OqsengineSdkOmAuditLog.id(). The literal is autoboxed
         * through Long.valueOf, which caches only values from -128 to 127, so separate calls may
         * return distinct Long objects; compare results with equals, not ==.
         */
        static Long id(){return 1569637946740121601L;}
        /**
         * Returns a string literal, which is interned, so every call yields the same String
         * instance. This interface pairs numeric ids (OPERATOR_ID, APP_ID, BO_ID, ENTITY_ID) with
         * their matching code or name strings, and REQUEST_DATA and RESPONSE_DATA are plain String
         * attributes.
         */
        static String code(){return "oqsengineSdkOmAuditLog";}
        /** 操作人id**/
        TypedField<Long> OPERATOR_ID = new TypedField<>(Long.class,"operator_id");
        /** 操作人登录名**/
        TypedField<String> OPERATOR_CODE = new TypedField<>(String.class,"operator_code");
        /** 操作人姓名**/
        TypedField<String> OPERATOR_NAME = new TypedField<>(String.class,"operator_name");
        /** 操作类型**/
        TypedField<String> OPERATE_TYPE = new TypedField<>(String.class,"operate_type");
        /** 操作时间**/
        TypedField<LocalDateTime> OPERATE_TIME = new TypedField<>(LocalDateTime.class,"operate_time");
        /** 应用id**/
        TypedField<Long> APP_ID = new TypedField<>(Long.class,"app_id");
        /** 应用编码**/
        TypedField<String> APP_CODE = new TypedField<>(String.class,"app_code");
        /** 业务对象id**/
        TypedField<Long> BO_ID = new TypedField<>(Long.class,"bo_id");
        /** 业务对象编码**/
        TypedField<String> BO_CODE = new TypedField<>(String.class,"bo_code");
        /** 业务对象名称**/
        TypedField<String> BO_NAME = new TypedField<>(String.class,"bo_name");
        /** 数据变更的业务单据ID**/
        TypedField<Long> ENTITY_ID = new TypedField<>(Long.class,"entity_id");
        /** 请求数据**/
        TypedField<String> REQUEST_DATA = new TypedField<>(String.class,"request_data");
        /** 请求返回数据**/
        TypedField<String> RESPONSE_DATA = new TypedField<>(String.class,"response_data");
        /** 备注**/
        TypedField<String> REMARK = new TypedField<>(String.class,"remark");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
        /** 租户编码**/
        TypedField<String> TENANT_CODE = new TypedField<>(String.class,"tenant_code");
        /** 创建时间**/
        TypedField<LocalDateTime> CREATE_TIME = new TypedField<>(LocalDateTime.class,"create_time");
        /** 更新时间**/
        TypedField<LocalDateTime> UPDATE_TIME = new TypedField<>(LocalDateTime.class,"update_time");
        /** 创建人id**/
        TypedField<Long> CREATE_USER_ID = new TypedField<>(Long.class,"create_user_id");
        /** 更新人id**/
        TypedField<Long> UPDATE_USER_ID = new TypedField<>(Long.class,"update_user_id");
        /** 创建人名称**/
        TypedField<String> CREATE_USER_NAME = new TypedField<>(String.class,"create_user_name");
        /** 更新人名称**/
        TypedField<String> UPDATE_USER_NAME = new TypedField<>(String.class,"update_user_name");
        /** 是否删除**/
        TypedField<String> DELETE_FLAG = new TypedField<>(String.class,"delete_flag");
    }
    /**
     * 业务域用户配置
     */
    public interface UltramanSysBoUserSetting{
        /**
         * The three attributes specific to this entity (CONFIG, STORE_KEY, EXTRA) are all typed
         * String. The ten that follow, from ID through DELETE_FLAG, repeat with the same types and
         * snake_case names in the first seven interfaces here and in EventFlow. DELETE_FLAG is
         * typed String, not Boolean, in each of them.
         */
        static Long id(){return 1569637951915892738L;}
        /**
         * Like every code() in this class, the result is the interface's name with its first
         * letter lower-cased, as a literal string. Renaming the interface does not change it.
         */
        static String code(){return "ultramanSysBoUserSetting";}
        /** BO用户配置**/
        TypedField<String> CONFIG = new TypedField<>(String.class,"config");
        /** 存储key**/
        TypedField<String> STORE_KEY = new TypedField<>(String.class,"store_key");
        /** 预留（扩展字段用）**/
        TypedField<String> EXTRA = new TypedField<>(String.class,"extra");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
        /** 租户编码**/
        TypedField<String> TENANT_CODE = new TypedField<>(String.class,"tenant_code");
        /** 创建时间**/
        TypedField<LocalDateTime> CREATE_TIME = new TypedField<>(LocalDateTime.class,"create_time");
        /** 更新时间**/
        TypedField<LocalDateTime> UPDATE_TIME = new TypedField<>(LocalDateTime.class,"update_time");
        /** 创建人id**/
        TypedField<Long> CREATE_USER_ID = new TypedField<>(Long.class,"create_user_id");
        /** 更新人id**/
        TypedField<Long> UPDATE_USER_ID = new TypedField<>(Long.class,"update_user_id");
        /** 创建人名称**/
        TypedField<String> CREATE_USER_NAME = new TypedField<>(String.class,"create_user_name");
        /** 更新人名称**/
        TypedField<String> UPDATE_USER_NAME = new TypedField<>(String.class,"update_user_name");
        /** 是否删除**/
        TypedField<String> DELETE_FLAG = new TypedField<>(String.class,"delete_flag");
    }
    /**
     * 流程实例异常日志
     */
    public interface FlowInstanceLog{
        /**
         * Declares the instance attribute as INSTANCE_ID with the name "instanceId", while
         * FlowReplayLog calls the same kind of attribute FLOW_INSTANCE_ID with "flowInstanceId".
         * Code that handles both entities cannot share one constant for it.
         */
        static Long id(){return 1569637956454129666L;}
        /**
         * Unlike the two interfaces above, the attributes specific to this entity use camelCase
         * names such as "errorMsg" and "rollbackNodeId". The shared attributes that follow keep
         * snake_case names such as "tenant_id", so one record mixes both styles.
         */
        static String code(){return "flowInstanceLog";}
        /** 流程实例id**/
        TypedField<String> INSTANCE_ID = new TypedField<>(String.class,"instanceId");
        /** 流程编码**/
        TypedField<String> FLOW_CODE = new TypedField<>(String.class,"flowCode");
        /** 错误信息**/
        TypedField<String> ERROR_MSG = new TypedField<>(String.class,"errorMsg");
        /** 异常跟踪日志**/
        TypedField<String> EXCEPTION_TRACE = new TypedField<>(String.class,"exceptionTrace");
        /** 发生异常节点id**/
        TypedField<String> ERROR_NODE_ID = new TypedField<>(String.class,"errorNodeId");
        /** 是否回滚**/
        TypedField<Boolean> ROLLBACK = new TypedField<>(Boolean.class,"rollback");
        /** 流程现场**/
        TypedField<String> SNAPSHOT = new TypedField<>(String.class,"snapshot");
        /** 流程现场快照内容格式**/
        TypedField<String> SNAPSHOT_FORMAT = new TypedField<>(String.class,"snapshotFormat");
        /** 回退的节点id**/
        TypedField<String> ROLLBACK_NODE_ID = new TypedField<>(String.class,"rollbackNodeId");
        /** 流程名称**/
        TypedField<String> FLOW_NAME = new TypedField<>(String.class,"flowName");
        /** 流程执行状态**/
        TypedField<String> STATUS = new TypedField<>(String.class,"status");
        /** 开始执行时流程快照**/
        TypedField<String> START_SNAPSHOT = new TypedField<>(String.class,"startSnapshot");
        /** 起始流程快照内容格式**/
        TypedField<String> START_SNAPSHOT_FORMAT = new TypedField<>(String.class,"startSnapshotFormat");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
        /** 租户编码**/
        TypedField<String> TENANT_CODE = new TypedField<>(String.class,"tenant_code");
        /** 创建时间**/
        TypedField<LocalDateTime> CREATE_TIME = new TypedField<>(LocalDateTime.class,"create_time");
        /** 更新时间**/
        TypedField<LocalDateTime> UPDATE_TIME = new TypedField<>(LocalDateTime.class,"update_time");
        /** 创建人id**/
        TypedField<Long> CREATE_USER_ID = new TypedField<>(Long.class,"create_user_id");
        /** 更新人id**/
        TypedField<Long> UPDATE_USER_ID = new TypedField<>(Long.class,"update_user_id");
        /** 创建人名称**/
        TypedField<String> CREATE_USER_NAME = new TypedField<>(String.class,"create_user_name");
        /** 更新人名称**/
        TypedField<String> UPDATE_USER_NAME = new TypedField<>(String.class,"update_user_name");
        /** 是否删除**/
        TypedField<String> DELETE_FLAG = new TypedField<>(String.class,"delete_flag");
    }
    /**
     * 流程重执行日志
     */
    public interface FlowReplayLog{
        /**
         * Carries the error attributes of FlowInstanceLog (FLOW_CODE, ERROR_MSG, EXCEPTION_TRACE,
         * ERROR_NODE_ID, ROLLBACK, ROLLBACK_NODE_ID, STATUS) but has no FLOW_NAME and none of the
         * four snapshot attributes. ROLLBACK is the only Boolean-typed attribute in either
         * interface.
         */
        static Long id(){return 1569637961734758401L;}
        /**
         * Has the same ten shared attributes as FlowInstanceLog, so code that reads only ID,
         * TENANT_ID, the timestamps, the user fields or DELETE_FLAG can take them from either
         * interface. The name strings are identical in both.
         */
        static String code(){return "flowReplayLog";}
        /** 流程实例id**/
        TypedField<String> FLOW_INSTANCE_ID = new TypedField<>(String.class,"flowInstanceId");
        /** 流程编码**/
        TypedField<String> FLOW_CODE = new TypedField<>(String.class,"flowCode");
        /** 错误信息**/
        TypedField<String> ERROR_MSG = new TypedField<>(String.class,"errorMsg");
        /** 异常跟踪日志**/
        TypedField<String> EXCEPTION_TRACE = new TypedField<>(String.class,"exceptionTrace");
        /** 发生异常节点id**/
        TypedField<String> ERROR_NODE_ID = new TypedField<>(String.class,"errorNodeId");
        /** 是否回滚**/
        TypedField<Boolean> ROLLBACK = new TypedField<>(Boolean.class,"rollback");
        /** 回退的节点id**/
        TypedField<String> ROLLBACK_NODE_ID = new TypedField<>(String.class,"rollbackNodeId");
        /** 流程执行状态**/
        TypedField<String> STATUS = new TypedField<>(String.class,"status");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
        /** 租户编码**/
        TypedField<String> TENANT_CODE = new TypedField<>(String.class,"tenant_code");
        /** 创建时间**/
        TypedField<LocalDateTime> CREATE_TIME = new TypedField<>(LocalDateTime.class,"create_time");
        /** 更新时间**/
        TypedField<LocalDateTime> UPDATE_TIME = new TypedField<>(LocalDateTime.class,"update_time");
        /** 创建人id**/
        TypedField<Long> CREATE_USER_ID = new TypedField<>(Long.class,"create_user_id");
        /** 更新人id**/
        TypedField<Long> UPDATE_USER_ID = new TypedField<>(Long.class,"update_user_id");
        /** 创建人名称**/
        TypedField<String> CREATE_USER_NAME = new TypedField<>(String.class,"create_user_name");
        /** 更新人名称**/
        TypedField<String> UPDATE_USER_NAME = new TypedField<>(String.class,"update_user_name");
        /** 是否删除**/
        TypedField<String> DELETE_FLAG = new TypedField<>(String.class,"delete_flag");
    }
    /**
     * 事件采集
     */
    public interface EventCollection{
        /**
         * APP_ID here is a TypedField of String named "appId", whereas
         * OqsengineSdkOmAuditLog.APP_ID is a TypedField of Long named "app_id". Both constants are
         * called APP_ID, so a static import of both would make the bare name ambiguous; qualify it
         * with its interface.
         */
        static Long id(){return 1584792032543047681L;}
        /**
         * APPLY_TIME is typed String rather than LocalDateTime, unlike CREATE_TIME and
         * UPDATE_TIME. LINK_TYPE is declared after the shared attributes but is still a normal
         * member of this interface.
         */
        static String code(){return "eventCollection";}
        /** 产品线编码**/
        TypedField<String> PRODUCT_LINE = new TypedField<>(String.class,"productLine");
        /** 产品线名称**/
        TypedField<String> PRODUCT_LINE_NAME = new TypedField<>(String.class,"productLineName");
        /** 应用ID**/
        TypedField<String> APP_ID = new TypedField<>(String.class,"appId");
        /** 应用名称**/
        TypedField<String> APP_NAME = new TypedField<>(String.class,"appName");
        /** 事件类型**/
        TypedField<String> EVENT_TYPE = new TypedField<>(String.class,"eventType");
        /** 事件名称**/
        TypedField<String> EVENT_NAME = new TypedField<>(String.class,"eventName");
        /** 队列名称**/
        TypedField<String> QUEUE = new TypedField<>(String.class,"queue");
        /** 队列类型**/
        TypedField<String> QUEUE_TYPE = new TypedField<>(String.class,"queueType");
        /** 事件描述**/
        TypedField<String> DESCRIPTION = new TypedField<>(String.class,"description");
        /** 申请人**/
        TypedField<String> APPLY_USER_NAME = new TypedField<>(String.class,"applyUserName");
        /** 申请时间**/
        TypedField<String> APPLY_TIME = new TypedField<>(String.class,"applyTime");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
        /** 租户编码**/
        TypedField<String> TENANT_CODE = new TypedField<>(String.class,"tenant_code");
        /** 创建时间**/
        TypedField<LocalDateTime> CREATE_TIME = new TypedField<>(LocalDateTime.class,"create_time");
        /** 更新时间**/
        TypedField<LocalDateTime> UPDATE_TIME = new TypedField<>(LocalDateTime.class,"update_time");
        /** 创建人id**/
        TypedField<Long> CREATE_USER_ID = new TypedField<>(Long.class,"create_user_id");
        /** 更新人id**/
        TypedField<Long> UPDATE_USER_ID = new TypedField<>(Long.class,"update_user_id");
        /** 创建人名称**/
        TypedField<String> CREATE_USER_NAME = new TypedField<>(String.class,"create_user_name");
        /** 更新人名称**/
        TypedField<String> UPDATE_USER_NAME = new TypedField<>(String.class,"update_user_name");
        /** 是否删除**/
        TypedField<String> DELETE_FLAG = new TypedField<>(String.class,"delete_flag");
        /** 连接方式**/
        TypedField<String> LINK_TYPE = new TypedField<>(String.class,"linkType");

    }
    /**
     * Has no doc comment of its own. All four attributes specific to this entity (CHAIN,
     * CHAIN_NAME, NODE_RELATION, FLOW_DEFINITION) are single Strings, followed by the ten shared
     * attributes.
     */
    public interface EventChain{
        /**
         * Like the other id() methods, returns a fixed literal. Read it only through this method
         * rather than copying the number elsewhere.
         */
        static Long id(){return 1584821772840390658L;}
        /**
         * The code "eventChain" differs from the "eventGroupChain" of EventGroupChain.
         * EventGroupChain has the same CHAIN, CHAIN_NAME and FLOW_DEFINITION names but no
         * NODE_RELATION, and only ID and TENANT_ID among the shared attributes.
         */
        static String code(){return "eventChain";}
        /** 节点调用链关系**/
        TypedField<String> CHAIN = new TypedField<>(String.class,"chain");
        /** 调用链名称**/
        TypedField<String> CHAIN_NAME = new TypedField<>(String.class,"chainName");
        /** 节点关系**/
        TypedField<String> NODE_RELATION = new TypedField<>(String.class,"nodeRelation");
        /** 流程定义**/
        TypedField<String> FLOW_DEFINITION = new TypedField<>(String.class,"flowDefinition");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
        /** 租户编码**/
        TypedField<String> TENANT_CODE = new TypedField<>(String.class,"tenant_code");
        /** 创建时间**/
        TypedField<LocalDateTime> CREATE_TIME = new TypedField<>(LocalDateTime.class,"create_time");
        /** 更新时间**/
        TypedField<LocalDateTime> UPDATE_TIME = new TypedField<>(LocalDateTime.class,"update_time");
        /** 创建人id**/
        TypedField<Long> CREATE_USER_ID = new TypedField<>(Long.class,"create_user_id");
        /** 更新人id**/
        TypedField<Long> UPDATE_USER_ID = new TypedField<>(Long.class,"update_user_id");
        /** 创建人名称**/
        TypedField<String> CREATE_USER_NAME = new TypedField<>(String.class,"create_user_name");
        /** 更新人名称**/
        TypedField<String> UPDATE_USER_NAME = new TypedField<>(String.class,"update_user_name");
        /** 是否删除**/
        TypedField<String> DELETE_FLAG = new TypedField<>(String.class,"delete_flag");
    }
    /**
     * 数据节点
     */
    public interface DataNode{
        /**
         * INTERVAL is typed Long and TIME is typed LocalDateTime with the name "time", which is
         * separate from CREATE_TIME's "create_time". Apart from TIME, the attribute list and name
         * strings match EventFlow one for one, so the same constant values can address either
         * entity.
         */
        static Long id(){return 1584838814443155458L;}
        /**
         * TRACE_ID, INDEX_DATA, STATUS_CODE, IP and TRACE_DATA are all plain Strings. Any
         * structure within INDEX_DATA or TRACE_DATA is not described by these constants.
         */
        static String code(){return "dataNode";}
        /** 调用链**/
        TypedField<String> CHAIN = new TypedField<>(String.class,"chain");
        /** 追踪id**/
        TypedField<String> TRACE_ID = new TypedField<>(String.class,"traceId");
        /** 链路类型**/
        TypedField<String> EVENT_TYPE = new TypedField<>(String.class,"eventType");
        /** 索引数据**/
        TypedField<String> INDEX_DATA = new TypedField<>(String.class,"indexData");
        /** 运行时间**/
        TypedField<Long> INTERVAL = new TypedField<>(Long.class,"interval");
        /** 状态码**/
        TypedField<String> STATUS_CODE = new TypedField<>(String.class,"statusCode");
        /** ip**/
        TypedField<String> IP = new TypedField<>(String.class,"ip");
        /** 时间**/
        TypedField<LocalDateTime> TIME = new TypedField<>(LocalDateTime.class,"time");
        /** 完整数据**/
        TypedField<String> TRACE_DATA = new TypedField<>(String.class,"traceData");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
        /** 租户编码**/
        TypedField<String> TENANT_CODE = new TypedField<>(String.class,"tenant_code");
        /** 创建时间**/
        TypedField<LocalDateTime> CREATE_TIME = new TypedField<>(LocalDateTime.class,"create_time");
        /** 更新时间**/
        TypedField<LocalDateTime> UPDATE_TIME = new TypedField<>(LocalDateTime.class,"update_time");
        /** 创建人id**/
        TypedField<Long> CREATE_USER_ID = new TypedField<>(Long.class,"create_user_id");
        /** 更新人id**/
        TypedField<Long> UPDATE_USER_ID = new TypedField<>(Long.class,"update_user_id");
        /** 创建人名称**/
        TypedField<String> CREATE_USER_NAME = new TypedField<>(String.class,"create_user_name");
        /** 更新人名称**/
        TypedField<String> UPDATE_USER_NAME = new TypedField<>(String.class,"update_user_name");
        /** 是否删除**/
        TypedField<String> DELETE_FLAG = new TypedField<>(String.class,"delete_flag");
    }
    /**
     * 事件流
     */
    public interface EventFlow{
        /**
         * Declares only code() and no id(), so EventFlow.id() does not compile; this holds for
         * every interface from here to the end of the class. Its attributes are those of DataNode
         * without TIME, with the same ten shared attributes.
         */
        static String code(){return "eventFlow";}
        /** 调用链**/
        TypedField<String> CHAIN = new TypedField<>(String.class,"chain");
        /** 追踪id**/
        TypedField<String> TRACE_ID = new TypedField<>(String.class,"traceId");
        /** 事件类型**/
        TypedField<String> EVENT_TYPE = new TypedField<>(String.class,"eventType");
        /** 索引数据**/
        TypedField<String> INDEX_DATA = new TypedField<>(String.class,"indexData");
        /** 运行时间**/
        TypedField<Long> INTERVAL = new TypedField<>(Long.class,"interval");
        /** 状态码**/
        TypedField<String> STATUS_CODE = new TypedField<>(String.class,"statusCode");
        /** ip**/
        TypedField<String> IP = new TypedField<>(String.class,"ip");
        /** 完整数据**/
        TypedField<String> TRACE_DATA = new TypedField<>(String.class,"traceData");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
        /** 租户编码**/
        TypedField<String> TENANT_CODE = new TypedField<>(String.class,"tenant_code");
        /** 创建时间**/
        TypedField<LocalDateTime> CREATE_TIME = new TypedField<>(LocalDateTime.class,"create_time");
        /** 更新时间**/
        TypedField<LocalDateTime> UPDATE_TIME = new TypedField<>(LocalDateTime.class,"update_time");
        /** 创建人id**/
        TypedField<Long> CREATE_USER_ID = new TypedField<>(Long.class,"create_user_id");
        /** 更新人id**/
        TypedField<Long> UPDATE_USER_ID = new TypedField<>(Long.class,"update_user_id");
        /** 创建人名称**/
        TypedField<String> CREATE_USER_NAME = new TypedField<>(String.class,"create_user_name");
        /** 更新人名称**/
        TypedField<String> UPDATE_USER_NAME = new TypedField<>(String.class,"update_user_name");
        /** 是否删除**/
        TypedField<String> DELETE_FLAG = new TypedField<>(String.class,"delete_flag");
    }
    /**
     * 事件组
     */
    public interface EventGroup{
        /**
         * Only ID and TENANT_ID remain of the shared attributes: there is no TENANT_CODE, no
         * timestamps, no user fields and no DELETE_FLAG. Code that expects those on every entity
         * must skip this one. EVENT_TYPES holds all of a group's event types in a single String
         * value.
         */
        static String code(){return "eventGroup";}
        /** 事件组代码**/
        TypedField<String> GROUP_CODE = new TypedField<>(String.class,"groupCode");
        /** 事件组名称**/
        TypedField<String> GROUP_NAME = new TypedField<>(String.class,"groupName");
        /** 事件类型**/
        TypedField<String> EVENT_TYPES = new TypedField<>(String.class,"eventTypes");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
    }
    /**
     * 事件组链路
     */
    public interface EventGroupChain{
        /**
         * Reuses the attribute names "chain", "chainName" and "flowDefinition" from EventChain
         * with the same String type. The entity code "eventGroupChain" is what tells the two
         * apart.
         */
        static String code(){return "eventGroupChain";}
        /** 链路代码**/
        TypedField<String> CHAIN = new TypedField<>(String.class,"chain");
        /** 链路名称**/
        TypedField<String> CHAIN_NAME = new TypedField<>(String.class,"chainName");
        /** 流程定义**/
        TypedField<String> FLOW_DEFINITION = new TypedField<>(String.class,"flowDefinition");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
    }
    /**
     * 事件组关系
     */
    public interface EventGroupRelation{
        /**
         * GROUP_ID and NODE_ID are typed Long, but PREV_NODE_IDS and NEXT_NODE_IDS are each a
         * single String, so one record stores a node's several neighbour ids in one value. FLOW_ID
         * is a String, unlike NODE_ID.
         */
        static String code(){return "eventGroupRelation";}
        /** 事件组id**/
        TypedField<Long> GROUP_ID = new TypedField<>(Long.class,"groupId");
        /** 节点id**/
        TypedField<Long> NODE_ID = new TypedField<>(Long.class,"nodeId");
        /** 节点**/
        TypedField<String> NODE = new TypedField<>(String.class,"node");
        /** 前置节点id**/
        TypedField<String> PREV_NODE_IDS = new TypedField<>(String.class,"prevNodeIds");
        /** 后置节点id**/
        TypedField<String> NEXT_NODE_IDS = new TypedField<>(String.class,"nextNodeIds");
        /** 流程节点id**/
        TypedField<String> FLOW_ID = new TypedField<>(String.class,"flowId");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
    }
    /**
     * 链路节点关系
     */
    public interface NodeRelation{
        /**
         * Has the same node attributes as EventGroupRelation, with identical names and types, but
         * replaces GROUP_ID with CHAIN_ID (Long) and adds CHAIN_TYPE (String). Like the last three
         * interfaces, it keeps only ID and TENANT_ID of the shared attributes.
         */
        static String code(){return "nodeRelation";}
        /** 链路id**/
        TypedField<Long> CHAIN_ID = new TypedField<>(Long.class,"chainId");
        /** 链路类型**/
        TypedField<String> CHAIN_TYPE = new TypedField<>(String.class,"chainType");
        /** 节点id**/
        TypedField<Long> NODE_ID = new TypedField<>(Long.class,"nodeId");
        /** 节点**/
        TypedField<String> NODE = new TypedField<>(String.class,"node");
        /** 前置节点id**/
        TypedField<String> PREV_NODE_IDS = new TypedField<>(String.class,"prevNodeIds");
        /** 后置节点id**/
        TypedField<String> NEXT_NODE_IDS = new TypedField<>(String.class,"nextNodeIds");
        /** 流程节点id**/
        TypedField<String> FLOW_ID = new TypedField<>(String.class,"flowId");
        /** id**/
        TypedField<Long> ID = new TypedField<>(Long.class,"id");
        /** 租户id**/
        TypedField<Long> TENANT_ID = new TypedField<>(Long.class,"tenant_id");
    }
}
