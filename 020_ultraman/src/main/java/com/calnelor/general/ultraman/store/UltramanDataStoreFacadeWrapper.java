/*
 * Wraps the BusinessFacade store client as a Spring component that counts, creates, deletes,
 * updates and finds entities of a given IEntityClass. Most public methods turn their arguments
 * into the facade's forms and make one facade call: models become field maps through a reflective
 * toOQSMap call, a ConditionQueryRequest becomes an expression through ExpFactory.createFrom, and
 * ids or key tuples become EntityId or EntityKey. Results come back either as raw attribute maps
 * from each record's toMap(null), or as typed objects built by calling fromOQSMap on a new
 * instance. Condition finds first fill in a missing page number, page size or range from the
 * configured default page size, and they change the caller's query object in place. The findAll
 * variants send no range and read their iterator until it is exhausted.
 */
package com.calnelor.general.ultraman.store;

import cn.hutool.core.util.ReflectUtil;

import com.google.common.collect.Lists;
import com.calnelor.general.ultraman.configuration.UltramanStoreProperties;
import com.calnelor.general.ultraman.log.UltramanLog;
import com.calnelor.general.ultraman.sharding.ShardingInfo;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityId;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityInstance;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityKey;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.service.BusinessFacade;
import com.calnelor.ultraman.oqsengine.sdk.vo.DataCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.Summary;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpFactory;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRange;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRel;

import io.vavr.Tuple2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Component;

/**
 * ultraman store的封装类
 */
@Component
@RequiredArgsConstructor
public class UltramanDataStoreFacadeWrapper {
    /**
     * Every store call in this class goes through this facade. Lombok's RequiredArgsConstructor
     * builds a constructor over the final fields, which Spring uses for injection.
     */
    private final BusinessFacade businessFacade;
    private final ContextService contextService;
    /**
     * Supplies the default page size that both defaultPageIfNull overloads put into queries that
     * arrive without paging.
     */
    private final UltramanStoreProperties ultramanStoreProperties;

    /**
     * 按实体类型计数
     *
     * @param entityClass 实体类型
     * @return 返回实体数量
     */
    @UltramanLog(method = "countAll")
    public Long countAll(IEntityClass entityClass) {
        // Counts the whole entity class, with no condition expression at all.
        return businessFacade.countAll(entityClass);
    }

    @UltramanLog(method = "countAll")
    public Long countAll(IEntityClass entityClass, ShardingInfo shardingInfo) {
        return businessFacade.countAll(entityClass);
    }

    /**
     * 按实体类型计数
     *
     * @param entityClass 实体类型
     * @return 返回实体数量
     */
    @UltramanLog
    public Long count(IEntityClass entityClass, ConditionQueryRequest request) {
        // The request is converted exactly as given. Unlike the find methods, no page number or
        // size is filled in before conversion, so any paging fields in a count request reach
        // ExpFactory unchanged.
        return businessFacade.count(entityClass, ExpFactory.createFrom(request));
    }

    @UltramanLog
    public Long count(IEntityClass entityClass, ShardingInfo shardingInfo, ConditionQueryRequest request) {
        return businessFacade.count(entityClass, ExpFactory.createFrom(request));
    }

    /**
     * 按实体类型计数
     *
     * @param entityClass 实体类型
     * @return 返回实体数量
     */
    @UltramanLog
    public Long count(IEntityClass entityClass, ExpQuery query) {
        // The expression is passed straight through with no range defaulting, unlike the ExpQuery
        // find methods.
        return businessFacade.count(entityClass, query);
    }

    @UltramanLog
    public Long count(IEntityClass entityClass, ShardingInfo shardingInfo, ExpQuery query) {
        return businessFacade.count(entityClass, query);
    }

    /**
     * 新建一个实体对象
     *
     * @param entityClass 实体类型
     * @return 返回实体id
     */
    @UltramanLog(method = "create")
    public Long insert(IEntityClass entityClass, Map<String, Object> value) {
        // A Map argument binds to this overload rather than to the generic model overload, because
        // this signature is more specific. So a map is never sent through toOQSMap; its keys go to
        // the facade's create call as they are.
        return businessFacade.create(entityClass, value);
    }

    @UltramanLog(method = "create")
    public Long insert(IEntityClass entityClass, ShardingInfo shardingInfo, Map<String, Object> value) {
        return businessFacade.create(entityClass, value);
    }

    /**
     * 新建一个实体对象
     *
     * @param entityClass 实体类型
     * @param model       实体模型
     * @return 返回实体id
     */
    @UltramanLog(method = "create")
    public <T> Long insert(IEntityClass entityClass, T model) {
        // Passes a null extValue, which MapUtils.isNotEmpty treats as empty, so the next overload
        // sends only the model's own fields.
        return insert(entityClass, model, null);
    }

    /**
     * 新建一个实体对象
     *
     * @param entityClass 实体类型
     * @param model       实体模型
     * @param extValue    业务属性
     * @return 返回实体id
     */
    @UltramanLog(method = "create")
    public <T> Long insert(IEntityClass entityClass, T model, Map<String, Object> extValue) {
        // The model's map is built first and extValue is merged afterwards, so extValue wins on
        // duplicate keys. For example, a model map {name=a} with extValue {name=b, tag=1} becomes
        // {name=b, tag=1}.
        Map<String, Object> values = toOqsMap(model);
        if (MapUtils.isNotEmpty(extValue)) {
            // putAll writes into the map that toOQSMap returned, so when extValue is non-empty
            // that map must accept additions.
            values.putAll(extValue);
        }
        // The argument is a Map here, so this resolves to the Map overload, which makes the
        // facade's create call.
        return insert(entityClass, values);
    }

    /**
     * 新建一个实体对象
     *
     * @param entityClass  实体类型
     * @param model        实体模型
     * @param extValue     业务属性
     * @param shardingInfo 分片信息
     * @return 返回实体id
     */
    @UltramanLog(method = "create")
    public <T> Long insert(IEntityClass entityClass, ShardingInfo shardingInfo, T model, Map<String, Object> extValue) {
        // Uses the same merge order as the overload above: extValue entries replace model fields
        // that have the same key.
        Map<String, Object> values = toOqsMap(model);
        if (MapUtils.isNotEmpty(extValue)) {
            values.putAll(extValue);
        }
        // With a ShardingInfo as second argument, this resolves to the non-generic sharded Map
        // overload rather than back to this generic method, because the non-generic signature is
        // more specific.
        return insert(entityClass, shardingInfo, values);
    }

    /**
     * 批量插入新的实体对象
     *
     * @param entityClass 实体类型
     * @param models      实体对象列表
     * @return 返回被创建的实体数量
     */
    @UltramanLog(method = "createMulti")
    public <T> Integer insertBatch(IEntityClass entityClass, List<T> models) {
        // Converts each model on its own and keeps the list order. A null element becomes an empty
        // map through toOqsMap, so the list still holds one entry per model. A null list throws
        // NullPointerException at stream().
        List<Map<String, Object>> values = models.stream().map(this::toOqsMap).collect(Collectors.toList());
        // Goes through insertBatchMap, so the whole converted list reaches the facade in a single
        // createMulti call.
        return insertBatchMap(entityClass, values);
    }

    @UltramanLog(method = "createMulti")
    public <T> Integer insertBatch(IEntityClass entityClass, ShardingInfo shardingInfo, List<T> models) {
        List<Map<String, Object>> values = models.stream().map(this::toOqsMap).collect(Collectors.toList());
        return insertBatchMap(entityClass, shardingInfo, values);
    }

    /**
     * 批量插入新的实体对象
     *
     * @param entityClass 实体类型
     * @param values      实体对象列表
     * @return 返回被创建的实体数量
     */
    @UltramanLog(method = "createMulti")
    public <T> Integer insertBatchMap(IEntityClass entityClass, List<Map<String, Object>> values) {
        // The list is sent in one call. The Integer returned is the count the facade reports,
        // which callers should use instead of assuming it equals values.size().
        return businessFacade.createMulti(entityClass, values);
    }

    @UltramanLog(method = "createMulti")
    public <T> Integer insertBatchMap(IEntityClass entityClass, ShardingInfo shardingInfo, List<Map<String, Object>> values) {
        return businessFacade.createMulti(entityClass, values);
    }

    /**
     * 删除某个实体对象
     *
     * @param entityClass 实体类型
     * @param id          实体id
     * @return 返回被删除的实体数量
     */
    @UltramanLog(method = "deleteOne")
    public Integer deleteById(IEntityClass entityClass, Long id) {
        // EntityId.of pairs the raw id with the entity class, because the facade's delete
        // identifies an entity by both together.
        return businessFacade.deleteOne(EntityId.of(entityClass, id));
    }

    @UltramanLog(method = "deleteOne")
    public Integer deleteById(IEntityClass entityClass, ShardingInfo shardingInfo, Long id) {
        return businessFacade.deleteOne(EntityId.of(entityClass, id));
    }

    /**
     * 批量删除某些实体对象
     *
     * @param entityClass 实体类型
     * @param ids         实体id列表
     * @return 返回值表示删除实体的数量
     */
    @UltramanLog(method = "deleteMulti")
    public Integer deleteBatch(IEntityClass entityClass, List<Long> ids) {
        // Every id is paired with the same entityClass, so all ids in one call must belong to that
        // class. An empty id list becomes an empty EntityId list for deleteMulti.
        return businessFacade.deleteMulti(ids.stream().map(id -> EntityId.of(entityClass, id)).collect(Collectors.toList()));
    }

    /**
     * 批量删除某些实体对象
     *
     * @param entityClass 实体类型
     * @param ids         实体id列表
     * @return 返回值表示删除实体的数量
     */
    @UltramanLog(method = "deleteMulti")
    public Integer deleteBatch(IEntityClass entityClass, ShardingInfo shardingInfo, List<Long> ids) {
        return businessFacade.deleteMulti(ids.stream().map(id -> EntityId.of(entityClass, id)).collect(Collectors.toList()));
    }

    /**
     * 通过键值对删除一个实体
     *
     * @param entityClass 实体类型
     * @param keyValues   用于定位实体唯一键属性与对应的值
     * @return 返回值表示删除实体的数量
     */
    @UltramanLog(method = "deleteByKey")
    public Integer deleteOneByKeys(IEntityClass entityClass, Tuple2<String, Object>... keyValues) {
        // The key tuples are name/value pairs handed to EntityKey.of in the order given. With no
        // tuples, the varargs array is empty rather than null.
        return businessFacade.deleteByKey(EntityKey.of(entityClass, keyValues));
    }

    @UltramanLog(method = "deleteByKey")
    public Integer deleteOneByKeys(IEntityClass entityClass, ShardingInfo shardingInfo, Tuple2<String, Object>... keyValues) {
        return businessFacade.deleteByKey(EntityKey.of(entityClass, keyValues));
    }

    /**
     * 按照查询条件删除实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回值表示删除实体的数量
     */
    @UltramanLog(method = "deleteByCondition")
    public Integer deleteByCondition(IEntityClass entityClass, ConditionQueryRequest request) {
        // The request is converted without page defaults, so a delete by condition carries only
        // the paging the caller set.
        return businessFacade.deleteByCondition(entityClass, ExpFactory.createFrom(request));
    }

    @UltramanLog(method = "deleteByCondition")
    public Integer deleteByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, ConditionQueryRequest request) {
        return businessFacade.deleteByCondition(entityClass, ExpFactory.createFrom(request));
    }

    /**
     * 按照查询条件删除实体对象
     *
     * @param entityClass 实体类型
     * @param query       查询表达式
     * @return 返回值表示删除实体的数量
     */
    @UltramanLog(method = "deleteByCondition")
    public Integer deleteByCondition(IEntityClass entityClass, ExpQuery query) {
        return businessFacade.deleteByCondition(entityClass, query);
    }

    @UltramanLog(method = "deleteByCondition")
    public Integer deleteByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, ExpQuery query) {
        return businessFacade.deleteByCondition(entityClass, query);
    }

    /**
     * 按照查询条件删除实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回值表示删除实体的数量
     */
    @UltramanLog(method = "deleteByConditionByBatch")
    public Integer deleteBatchByCondition(IEntityClass entityClass, ConditionQueryRequest request) {
        // Calls the facade's deleteByConditionByBatch rather than deleteByCondition. Both take the
        // same entity class and expression, so the public method name only selects which facade
        // method runs.
        return businessFacade.deleteByConditionByBatch(entityClass, ExpFactory.createFrom(request));
    }

    @UltramanLog(method = "deleteByConditionByBatch")
    public Integer deleteBatchByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, ConditionQueryRequest request) {
        return businessFacade.deleteByConditionByBatch(entityClass, ExpFactory.createFrom(request));
    }

    /**
     * 按照查询条件删除实体对象
     *
     * @param entityClass 实体类型
     * @param query       查询表达式
     * @return 返回值表示删除实体的数量
     */
    @UltramanLog(method = "deleteByConditionByBatch")
    public Integer deleteBatchByCondition(IEntityClass entityClass, ExpQuery query) {
        // Same facade method as the request overload above, with the caller's expression passed
        // without any range defaulting.
        return businessFacade.deleteByConditionByBatch(entityClass, query);
    }

    @UltramanLog(method = "deleteByConditionByBatch")
    public Integer deleteBatchByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, ExpQuery query) {
        return businessFacade.deleteByConditionByBatch(entityClass, query);
    }

    /**
     * 根据ID更新某个实体对象
     *
     * @param entityClass 实体类型
     * @param model       实体模型
     * @return 返回被更新的实体数量，模型没有id时返回null
     */
    @UltramanLog(method = "updateById")
    public <T> Integer updateById(IEntityClass entityClass, T model) {
        // The model must have a getId() method that returns a Long, or the assignment fails. When the id
        // is null, nothing is sent to the store and the method returns null instead of a count, so
        // callers must tell null apart from 0.
        Long identity = ReflectUtil.invoke(model, "getId");
        return Optional.ofNullable(identity).map(id -> businessFacade.updateById(EntityId.of(entityClass, id), this.toOqsMap(model))).orElse(null);
    }

    @UltramanLog(method = "updateById")
    public <T> Integer updateById(IEntityClass entityClass, ShardingInfo shardingInfo, T model) {
        Long identity = ReflectUtil.invoke(model, "getId");
        // toOqsMap runs only inside map, so a model with a null id is never converted and its
        // toOQSMap is not invoked.
        return Optional.ofNullable(identity).map(id -> businessFacade.updateById(EntityId.of(entityClass, id), this.toOqsMap(model))).orElse(null);
    }

    /**
     * 根据ID更新某个实体对象
     *
     * @param entityClass 实体类型
     * @param updateData  更新的实体属性Map
     * @param id          实体id
     * @return 返回被更新的实体数量
     */
    @UltramanLog(method = "updateById")
    public Integer updateById(IEntityClass entityClass, Map<String, Object> updateData, Long id) {
        // updateData is sent as given; the target comes only from the separate id argument, not
        // from any id key inside the map.
        return businessFacade.updateById(EntityId.of(entityClass, id), updateData);
    }

    @UltramanLog(method = "updateById")
    public Integer updateById(IEntityClass entityClass, ShardingInfo shardingInfo, Map<String, Object> updateData, Long id) {
        return businessFacade.updateById(EntityId.of(entityClass, id), updateData);
    }

    /**
     * 批量更新实体对象
     *
     * @param entityClass 实体类型
     * @param models      实体对象列表
     * @return 返回被更新的实体数量
     */
    @UltramanLog(method = "updateMulti")
    public <T> Integer updateBatch(IEntityClass entityClass, List<T> models) {
        List<Map<String, Object>> dataList = models.stream().map(this::toOqsMap).collect(Collectors.toList());
        // The models are not checked for an id here, unlike updateBatchMap. Every converted map,
        // including an empty one from a null model, goes to updateMulti in a single call.
        return businessFacade.updateMulti(entityClass, dataList);
    }

    @UltramanLog(method = "updateMulti")
    public <T> Integer updateBatch(IEntityClass entityClass, ShardingInfo shardingInfo, List<T> models) {
        List<Map<String, Object>> dataList = models.stream().map(this::toOqsMap).collect(Collectors.toList());
        return businessFacade.updateMulti(entityClass, dataList);
    }


    /**
     * 批量更新实体对象，没有id的数据被跳过
     *
     * @param entityClass 实体类型
     * @param values      带id的实体属性Map
     * @return 返回被更新的实体数量
     */
    @UltramanLog(method = "updateMulti")
    public Integer updateBatchMap(IEntityClass entityClass, List<Map<String, Object>> values) {
        // MapUtils.getLong returns null when the map is null, has no id key, or holds a value it
        // cannot read as a number, so such entries never reach the store. For example,
        // [{id=5,...}, {name=x}, {id="7",...}] keeps the first and third entries, because a
        // numeric string is parsed. The kept maps are passed on unchanged.
        List<Map<String, Object>> dataList = values.stream()
                .filter(v -> MapUtils.getLong(v, "id") != null)
                .collect(Collectors.toList());
        return businessFacade.updateMulti(entityClass, dataList);
    }

    @UltramanLog(method = "updateMulti")
    public Integer updateBatchMap(IEntityClass entityClass, ShardingInfo shardingInfo, List<Map<String, Object>> values) {
        List<Map<String, Object>> dataList = values.stream()
                .filter(v -> MapUtils.getLong(v, "id") != null)
                .collect(Collectors.toList());
        return businessFacade.updateMulti(entityClass, dataList);
    }

    /**
     * 通过键值对寻找并更新一个实体
     *
     * @param entityClass        实体类型
     * @param updateData         更新的实体属性Map
     * @param conditionKeyValues 用于定位实体唯一键属性与对应的值
     * @return 返回被更新的实体数量
     */
    @UltramanLog(method = "updateByKey")
    public Integer updateByKeys(IEntityClass entityClass, Map<String, Object> updateData, Tuple2<String, Object>... conditionKeyValues) {
        // The key tuples only locate the entity through EntityKey. They are not added to
        // updateData, so the key fields are changed only if updateData also names them.
        return businessFacade.updateByKey(EntityKey.of(entityClass, conditionKeyValues), updateData);
    }

    @UltramanLog(method = "updateByKey")
    public Integer updateByKeys(IEntityClass entityClass, ShardingInfo shardingInfo, Map<String, Object> updateData, Tuple2<String, Object>... conditionKeyValues) {
        return businessFacade.updateByKey(EntityKey.of(entityClass, conditionKeyValues), updateData);
    }


    /**
     * 按条件更新一个实体
     *
     * @param entityClass  实体类型
     * @param updateData   更新的实体属性Map
     * @param queryRequest 条件对象
     * @return 返回被更新的实体数量
     */
    @UltramanLog
    public Integer updateByCondition(IEntityClass entityClass, Map<String, Object> updateData, ConditionQueryRequest queryRequest) {
        // The condition request is converted as given, with no page defaults, before the facade
        // applies updateData to the matching entities.
        return businessFacade.updateByCondition(entityClass, updateData, ExpFactory.createFrom(queryRequest));
    }

    @UltramanLog
    public Integer updateByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, Map<String, Object> updateData, ConditionQueryRequest queryRequest) {
        return businessFacade.updateByCondition(entityClass, updateData, ExpFactory.createFrom(queryRequest));
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param request     条件对象
     * @return 返回符合条件的实体对象列表
     */
    @UltramanLog(method = "findAll")
    public <T> List<T> findAllWithoutPageAndSort(IEntityClass entityClass, Class<T> entityClazz, ConditionQueryRequest request) {
        // findAll hands back an iterator, and the loop below reads it until it is exhausted. No
        // range is added, so unlike findByCondition there is no default page size limiting the
        // request.
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, ExpFactory.createFrom(request));
        var dataList = Lists.<T>newArrayList();
        while (instanceIterator.hasNext()) {
            var instance = instanceIterator.next();
            // Each record becomes an attribute map, and fromOqsMap then builds the typed object.
            // An empty record map adds a null element to the list instead of skipping it.
            dataList.add(fromOqsMap(entityClazz, instance.getRecord().toMap(null)));
        }
        return dataList;
    }

    @UltramanLog(method = "findAll")
    public <T> List<T> findAllWithoutPageAndSort(IEntityClass entityClass, ShardingInfo shardingInfo, Class<T> entityClazz, ConditionQueryRequest request) {
        // Same iterator-draining flow as the overload above, with the request converted without
        // page defaults.
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, ExpFactory.createFrom(request));
        var dataList = Lists.<T>newArrayList();
        while (instanceIterator.hasNext()) {
            var instance = instanceIterator.next();
            dataList.add(fromOqsMap(entityClazz, instance.getRecord().toMap(null)));
        }
        return dataList;
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param expQuery    查询表达式
     * @return 返回符合条件的实体对象列表
     */
    @UltramanLog(method = "findAll")
    public <T> List<T> findAllWithoutPageAndSort(IEntityClass entityClass, Class<T> entityClazz, ExpQuery expQuery) {
        // The caller's expression goes to findAll unchanged; a missing range is not filled in
        // here.
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, expQuery);
        var dataList = Lists.<T>newArrayList();
        while (instanceIterator.hasNext()) {
            var instance = instanceIterator.next();
            dataList.add(fromOqsMap(entityClazz, instance.getRecord().toMap(null)));
        }
        return dataList;
    }

    @UltramanLog(method = "findAll")
    public <T> List<T> findAllWithoutPageAndSort(IEntityClass entityClass, ShardingInfo shardingInfo, Class<T> entityClazz, ExpQuery expQuery) {
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, expQuery);
        var dataList = Lists.<T>newArrayList();
        while (instanceIterator.hasNext()) {
            var instance = instanceIterator.next();
            dataList.add(fromOqsMap(entityClazz, instance.getRecord().toMap(null)));
        }
        return dataList;
    }


    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回符合条件的实体对象的属性Map列表
     */
    @UltramanLog(method = "findAll")
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(IEntityClass entityClass, ConditionQueryRequest request) {
        // Same drain loop as findAllWithoutPageAndSort, but each record's map is kept as is and no
        // model class is created.
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, ExpFactory.createFrom(request));
        var dataList = Lists.<Map<String, Object>>newArrayList();
        while (instanceIterator.hasNext()) {
            var instance = instanceIterator.next();
            dataList.add(instance.getRecord().toMap(null));
        }
        return dataList;
    }

    @UltramanLog(method = "findAll")
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(IEntityClass entityClass, ShardingInfo shardingInfo, ConditionQueryRequest request) {
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, ExpFactory.createFrom(request));
        var dataList = Lists.<Map<String, Object>>newArrayList();
        while (instanceIterator.hasNext()) {
            var instance = instanceIterator.next();
            dataList.add(instance.getRecord().toMap(null));
        }
        return dataList;
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param expQuery    查询表达式
     * @return 返回符合条件的实体对象的属性Map列表
     */
    @UltramanLog(method = "findAll")
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(IEntityClass entityClass, ExpQuery expQuery) {
        // The expression is passed through without range defaulting, and every record the iterator
        // yields is added as a map.
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, expQuery);
        var dataList = Lists.<Map<String, Object>>newArrayList();
        while (instanceIterator.hasNext()) {
            var instance = instanceIterator.next();
            dataList.add(instance.getRecord().toMap(null));
        }
        return dataList;
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回符合条件的实体对象分页
     */
    @UltramanLog(method = "findByCondition")
    public <T> Page<T> findPageByCondition(IEntityClass entityClass, Class<T> entityClazz, ConditionQueryRequest request) {
        // defaultPageIfNull changes request in place, so the getPageSize and getPageNo read below
        // return the defaults when the caller left them null. For example, with both null and a
        // default size of 20, the store is asked for page 1 of size 20, and the Page is built with
        // size 20 and number 1.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        Summary summary = new Summary();
        // The total is the store's row count, not the number of rows in this page. intValue keeps
        // only the low 32 bits of that Long.
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<T>(dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(entityClazz, instance.getRecord().toMap(null)))
                .collect(Collectors.toList()), summary, request.getPageSize(), request.getPageNo());
    }

    @UltramanLog(method = "findByCondition")
    public <T> Page<T> findPageByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, Class<T> entityClazz, ConditionQueryRequest request) {
        // Same flow as the overload above: paging defaults are written into request first and then
        // read back for the Page.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<T>(dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(entityClazz, instance.getRecord().toMap(null)))
                .collect(Collectors.toList()), summary, request.getPageSize(), request.getPageNo());
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param query       查询表达式
     * @return 返回符合条件的实体对象分页
     */
    @UltramanLog(method = "findByCondition")
    public <T> Page<T> findPageByCondition(IEntityClass entityClass, Class<T> entityClazz, ExpQuery query) {
        // The range is read from query after defaultPageIfNull, so it holds the default range when
        // the caller gave none. For example, with no range and a default page size of 20, size 20
        // and range index 1 are passed to the Page.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(query));
        ExpRange range = query.getRange();
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<T>(dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(entityClazz, instance.getRecord().toMap(null)))
                .collect(Collectors.toList()), summary, range.getSize(), range.getIndex());
    }

    @UltramanLog(method = "findByCondition")
    public <T> Page<T> findPageByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, Class<T> entityClazz, ExpQuery query) {
        // The range is read from query after this call, so it is the default range whenever the
        // caller gave none.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(query));
        ExpRange range = query.getRange();
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<T>(dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(entityClazz, instance.getRecord().toMap(null)))
                .collect(Collectors.toList()), summary, range.getSize(), range.getIndex());
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回符合条件的实体对象的属性Map分页
     */
    @UltramanLog(method = "findByCondition")
    public Page<Map<String, Object>> findPageMapByCondition(IEntityClass entityClass, ConditionQueryRequest request) {
        // Same paging flow as findPageByCondition, but rows stay as attribute maps and no model
        // class is created.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<Map<String, Object>>(dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()), summary, request.getPageSize(), request.getPageNo());
    }

    @UltramanLog(method = "findByCondition")
    public Page<Map<String, Object>> findPageMapByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, ConditionQueryRequest request) {
        // The page number and size given to the Page come from the same request object that
        // defaultPageIfNull has just filled in.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<Map<String, Object>>(dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()), summary, request.getPageSize(), request.getPageNo());
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param query    查询表达式
     * @return 返回符合条件的实体对象的属性Map分页
     */
    @UltramanLog(method = "findByCondition")
    public Page<Map<String, Object>> findPageMapByCondition(IEntityClass entityClass, ExpQuery query) {
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(query));
        // The range is non-null here because defaultPageIfNull has just set it on this same query
        // object.
        ExpRange range = query.getRange();
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<Map<String, Object>>(dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()), summary, range.getSize(), range.getIndex());
    }

    @UltramanLog(method = "findByCondition")
    public Page<Map<String, Object>> findPageMapByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, ExpQuery query) {
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(query));
        ExpRange range = query.getRange();
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<Map<String, Object>>(dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()), summary, range.getSize(), range.getIndex());
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回符合条件的实体对象列表
     */
    @UltramanLog(method = "findByCondition")
    public <T> List<T> findByCondition(IEntityClass entityClass, Class<T> entityClazz, ConditionQueryRequest request) {
        // Only the rows of the requested or default page are returned, and the store's row count
        // is dropped. Callers that need the total should use the Page or DataCollection variants.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        return dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(entityClazz, instance.getRecord().toMap(null)))
                .collect(Collectors.toList());
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回符合条件的实体对象列表
     */
    @UltramanLog(method = "findByCondition")
    public <T> List<T> findByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, Class<T> entityClazz, ConditionQueryRequest request) {
        // The request is defaulted in place and converted. Only the page rows, turned into model
        // objects, are kept.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        return dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(entityClazz, instance.getRecord().toMap(null)))
                .collect(Collectors.toList());
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param expQuery    查询表达式
     * @return 返回符合条件的实体对象列表
     */
    @UltramanLog(method = "findByCondition")
    public <T> List<T> findByCondition(IEntityClass entityClass, Class<T> entityClazz, ExpQuery expQuery) {
        // Paging defaults apply here too, so a query without a range asks for page 1 of the
        // default size, while findAllWithoutPageAndSort sends no range.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(expQuery));
        return dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(entityClazz, instance.getRecord().toMap(null)))
                .collect(Collectors.toList());
    }

    @UltramanLog(method = "findByCondition")
    public <T> List<T> findByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, Class<T> entityClazz, ExpQuery expQuery) {
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(expQuery));
        return dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(entityClazz, instance.getRecord().toMap(null)))
                .collect(Collectors.toList());
    }

    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回符合条件的实体对象的属性Map列表
     */
    @UltramanLog(method = "findByCondition")
    public List<Map<String, Object>> findByConditionMap(IEntityClass entityClass, ConditionQueryRequest request) {
        // Same page-limited request as findByCondition, with each row returned as its record map.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        return dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList());
    }

    @UltramanLog(method = "findByCondition")
    public List<Map<String, Object>> findByConditionMap(IEntityClass entityClass, ShardingInfo shardingInfo, ConditionQueryRequest request) {
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        return dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList());
    }


    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param expQuery    查询表达式
     * @return 返回符合条件的实体对象的属性Map列表
     */
    @UltramanLog(method = "findByCondition")
    public List<Map<String, Object>> findByConditionMap(IEntityClass entityClass, ExpQuery expQuery) {
        // The range is filled in if missing, and only the returned rows are mapped; the row count
        // is discarded.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(expQuery));
        return dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList());
    }

    @UltramanLog(method = "findByCondition")
    public List<Map<String, Object>> findByConditionMap(IEntityClass entityClass, ShardingInfo shardingInfo, ExpQuery expQuery) {
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(expQuery));
        return dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList());
    }


    /**
     * 按照条件查询实体对象
     *
     * @param entityClass 实体类型
     * @param request     查询条件
     * @return 返回符合条件的实体对象的属性Map列表
     */
    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ConditionQueryRequest request) {
        // Keeps the store's row count as the collection total next to the mapped rows. Unlike the
        // Page variants, this Long is not narrowed to int.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        return new DataCollection<>(dataCollection.getRowNum(), dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, ConditionQueryRequest request) {
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, ExpFactory.createFrom(defaultPageIfNull(request)));
        return new DataCollection<>(dataCollection.getRowNum(), dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ExpRel expRel) {
        // The cast needs expRel to be an ExpQuery at run time, or a ClassCastException is thrown.
        // defaultPageIfNull then sets a default range on that same object if it had none.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull((ExpQuery) expRel));
        return new DataCollection<>(dataCollection.getRowNum(), dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ShardingInfo shardingInfo, ExpRel expRel) {
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull((ExpQuery) expRel));
        return new DataCollection<>(dataCollection.getRowNum(), dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    /** 根据ID列表获取信息
     * @param entityClass 实体
     * @param ids 字段IDs
     * @return DataCollection
     */
    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByIds(IEntityClass entityClass, List<Long> ids) {
        // Matches the id field against the whole list with a single in condition.
        RequestBuilder builder = new RequestBuilder().field("id", ConditionOp.in, ids);
        // The page size is set to the number of ids so that one page can hold every match: five
        // ids give page 1 of size 5. Duplicate ids make the page size larger than the number of
        // distinct entities it can match.
        builder.pageSize(ids.size()).pageNo(1);
        // This request already carries a page number and size, so it is converted directly without
        // going through defaultPageIfNull.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass,
                ExpFactory.createFrom(builder.build()));
        return new DataCollection<>(dataCollection.getRowNum(), dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    /** 根据ID列表获取信息
     * @param entityClass 实体
     * @param ids 字段IDs
     * @return DataCollection
     */
    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByIds(IEntityClass entityClass, ShardingInfo shardingInfo, List<Long> ids) {
        RequestBuilder builder = new RequestBuilder().field("id", ConditionOp.in, ids);
        builder.pageSize(ids.size()).pageNo(1);
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass,
                ExpFactory.createFrom(builder.build()));
        return new DataCollection<>(dataCollection.getRowNum(), dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    /**
     * 通过ID寻找某个实体对象
     *
     * @param entityClass 实体类型
     * @param id          实体id
     * @return 返回id对应的实体对象
     */
    @UltramanLog(method = "findOne")
    public <T> T findOneById(IEntityClass entityClass, Class<T> entityClazz, Long id) {
        // findOneMapById returns null when no entity has this id, and fromOqsMap turns null into
        // null, so a missing entity gives null rather than an exception.
        return fromOqsMap(entityClazz, this.findOneMapById(entityClass, id));
    }

    @UltramanLog(method = "findOne")
    public <T> T findOneById(IEntityClass entityClass, ShardingInfo shardingInfo, Class<T> entityClazz, Long id) {
        // Delegates to the sharded findOneMapById, so the null-on-missing rule is the same here.
        return fromOqsMap(entityClazz, this.findOneMapById(entityClass, shardingInfo, id));
    }

    /**
     * 通过ID寻找某个实体对象
     *
     * @param entityClass 实体类型
     * @param id          实体id
     * @return 返回id对应的实体对象属性的Map
     */
    @UltramanLog(method = "findOne")
    public Map<String, Object> findOneMapById(IEntityClass entityClass, Long id) {
        // An absent Optional becomes null here, so callers must check for null instead of
        // expecting an empty map.
        Optional<EntityInstance> instanceOptional = businessFacade.findOne(EntityId.of(entityClass, id));
        return instanceOptional.map(entityInstance -> entityInstance.getRecord().toMap(null)).orElse(null);
    }

    @UltramanLog(method = "findOne")
    public Map<String, Object> findOneMapById(IEntityClass entityClass, ShardingInfo shardingInfo, Long id) {
        Optional<EntityInstance> instanceOptional = businessFacade.findOne(EntityId.of(entityClass, id));
        return instanceOptional.map(entityInstance -> entityInstance.getRecord().toMap(null)).orElse(null);
    }

    /**
     * 通过键值对寻找某个实体对象
     *
     * @param entityClass 实体类型
     * @param keyValues   唯一键属性与对应的值的键值对
     * @return 返回keyValues对应的实体对象
     */
    @UltramanLog(method = "findOneByKey")
    public <T> T findOneByKeys(IEntityClass entityClass, Class<T> entityClazz, Tuple2<String, Object>... keyValues) {
        // A key match is turned into a model through fromOqsMap; no match gives null.
        Optional<EntityInstance> instanceOptional = businessFacade.findOneByKey(EntityKey.of(entityClass, keyValues));
        return instanceOptional.map(entityInstance -> fromOqsMap(entityClazz, entityInstance.getRecord().toMap(null))).orElse(null);
    }

    @UltramanLog(method = "findOneByKey")
    public <T> T findOneByKeys(IEntityClass entityClass, ShardingInfo shardingInfo, Class<T> entityClazz, Tuple2<String, Object>... keyValues) {
        Optional<EntityInstance> instanceOptional = businessFacade.findOneByKey(EntityKey.of(entityClass, keyValues));
        return instanceOptional.map(entityInstance -> fromOqsMap(entityClazz, entityInstance.getRecord().toMap(null))).orElse(null);
    }

    /**
     * 通过键值对寻找某个实体对象
     *
     * @param entityClass 实体类型
     * @param keyValues   唯一键属性与对应的值的键值对
     * @return 返回keyValues对应的实体对象属性的Map
     */
    @UltramanLog(method = "findOneByKey")
    public Map<String, Object> findOneMapByKeys(IEntityClass entityClass, Tuple2<String, Object>... keyValues) {
        // Returns the matched record's attribute map, or null when the key tuples locate nothing.
        Optional<EntityInstance> instanceOptional = businessFacade.findOneByKey(EntityKey.of(entityClass, keyValues));
        return instanceOptional.map(entityInstance -> entityInstance.getRecord().toMap(null)).orElse(null);
    }

    @UltramanLog(method = "findOneByKey")
    public Map<String, Object> findOneMapByKeys(IEntityClass entityClass, ShardingInfo shardingInfo, Tuple2<String, Object>... keyValues) {
        Optional<EntityInstance> instanceOptional = businessFacade.findOneByKey(EntityKey.of(entityClass, keyValues));
        return instanceOptional.map(entityInstance -> entityInstance.getRecord().toMap(null)).orElse(null);
    }

    /**
     * Builds a typed object from a record map. A new instance of entityClazz is created through
     * its no-argument constructor, and its fromOQSMap method is called with the map. The value
     * that fromOQSMap returns, not the new instance itself, is the result, so that method must
     * return the populated object of type T. A null or empty map skips all of this and gives null.
     */
    private <T> T fromOqsMap(Class<T> entityClazz, Map<String, Object> map) {
        return MapUtils.isEmpty(map) ? null : ReflectUtil.invoke(ReflectUtil.newInstance(entityClazz), "fromOQSMap", map);
    }

    /**
     * Turns a model into the field map the store expects, by calling the model's toOQSMap method
     * through reflection. A null model gives a new, writable empty map. Every
     * model passed to insert, insertBatch, updateById or updateBatch must provide a toOQSMap()
     * method that returns a Map.
     */
    private <T> Map<String, Object> toOqsMap(T model) {
        return null == model ? new HashMap<>() : ReflectUtil.invoke(model, "toOQSMap");
    }

    /**
     * Resolves an entity code into the IEntityClass that the other public methods take as their
     * first argument.
     */
    public IEntityClass load(String entityCode) {
        return businessFacade.load(entityCode);
    }

    /**
     * 相应的查询如果未定义起始页或页的数量，到store之前先默认补上
     *
     * @param request 查询条件
     * @return 默认处理过的查询条件
     */
    private ConditionQueryRequest defaultPageIfNull(ConditionQueryRequest request) {
        // A missing page number becomes 1, which matches index 1 in the ExpQuery default range
        // below.
        if (request.getPageNo() == null) {
            request.setPageNo(1);
        }
        // Only missing fields are filled in: a request with pageNo 3 and no size keeps page 3 and
        // takes the configured default size.
        if (request.getPageSize() == null) {
            request.setPageSize(ultramanStoreProperties.getDefaultPageSize());
        }
        // The same object is returned after being changed in place, so the caller's request still
        // holds the defaults after the call.
        return request;
    }

    /**
     * 相应的查询如果未定义查询范围，到store之前先默认补上
     *
     * @param query 查询条件
     * @return 默认处理过的查询条件
     */
    private ExpQuery defaultPageIfNull(ExpQuery query) {
        // Only a null range is replaced. A range the caller set is left as it is, whatever its
        // size.
        if (null == query.getRange()) {
            // The default range reads back index 1 and the configured size through getIndex and
            // getSize, which the Page-building methods use.
            query.setRange(new ExpRange(1, ultramanStoreProperties.getDefaultPageSize()));
        }
        return query;
    }
}
