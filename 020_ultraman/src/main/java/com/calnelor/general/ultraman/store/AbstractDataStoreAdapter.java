/*
 * Gives each model type a ready data store. A subclass fixes the model type T, and the constructor
 * derives an entity code from T's simple name. Spring then supplies the shared
 * UltramanDataStoreFacadeWrapper bean through setApplicationContext. Most operations resolve the
 * entity class by that code and hand it, with the caller's arguments, to the wrapper. Typed reads
 * also pass T's class so that results come back as T, while Map variants return field maps. No
 * operation works until Spring has injected the context.
 */
package com.calnelor.general.ultraman.store;

import com.google.common.base.CaseFormat;
import com.calnelor.general.ultraman.DataStoreFacade;
import com.calnelor.ultraman.oqsengine.sdk.vo.DataCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpFactory;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRel;

import io.vavr.Tuple2;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class AbstractDataStoreAdapter<T> implements DataStoreFacade<T>, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(AbstractDataStoreAdapter.class);

    /**
     * Stored on injection; in this class it is read only once, to look up the wrapper bean.
     */
    private ApplicationContext context;
    /**
     * Null until Spring calls setApplicationContext, so any data call made before that throws
     * NullPointerException.
     */
    private UltramanDataStoreFacadeWrapper businessFacadeWrapper;
    /**
     * Lower-camel form of the model's simple name, used as the lookup key for wrapper.load.
     */
    private String entityCode;
    /**
     * Passed to the wrapper on typed reads so that it can build T instances from stored data.
     */
    private Class<T> targetClass;

    public AbstractDataStoreAdapter() {
        // The casts need the runtime class to extend this class directly with a concrete argument,
        // e.g. OrderItemStore extends AbstractDataStoreAdapter<OrderItem>. A raw parent or a
        // non-generic intermediate parent makes getGenericSuperclass return a plain Class. A
        // generic parent yields a type variable. Both end in ClassCastException.
        ParameterizedType pt = (ParameterizedType)this.getClass().getGenericSuperclass();
        this.targetClass = (Class<T>)pt.getActualTypeArguments()[0];
        // For example, a model class OrderItem gives the entity code "orderItem".
        this.entityCode = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, this.targetClass.getSimpleName());
    }

    /**
     * Not cached here: every operation below calls this, so each one does a fresh wrapper lookup
     * by entity code.
     */
    public IEntityClass entityClass() {
        return this.businessFacadeWrapper.load(this.entityCode);
    }


    /**
     * Spring calls this after the bean is built. getBean fails if the context holds no
     * UltramanDataStoreFacadeWrapper bean or more than one.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
        this.businessFacadeWrapper = context.getBean(UltramanDataStoreFacadeWrapper.class);
    }

    public Long countAll() {
        return this.businessFacadeWrapper.countAll(this.entityClass());
    }

    public Long count(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.count(this.entityClass(), request);
    }

    public Long count(ExpQuery query) {
        return this.businessFacadeWrapper.count(this.entityClass(), query);
    }

    public Long insert(Map<String, Object> value) {
        return this.businessFacadeWrapper.insert(this.entityClass(), value);
    }

    public Long insert(T model) {
        return this.businessFacadeWrapper.insert(this.entityClass(), model);
    }

    public Long insert(T model, Map<String, Object> extValue) {
        return this.businessFacadeWrapper.insert(this.entityClass(), model, extValue);
    }

    public Integer insertBatch(List<T> models) {
        return this.businessFacadeWrapper.insertBatch(this.entityClass(), models);
    }

    public Integer insertBatchMap(List<Map<String, Object>> values) {
        return this.businessFacadeWrapper.insertBatchMap(this.entityClass(), values);
    }

    public Integer deleteById(Long id) {
        return this.businessFacadeWrapper.deleteById(this.entityClass(), id);
    }

    public Integer deleteBatch(List<Long> ids) {
        return this.businessFacadeWrapper.deleteBatch(this.entityClass(), ids);
    }

    /**
     * The name/value pairs pick the record to delete and are passed on as the varargs array.
     */
    public Integer deleteOneByKeys(Tuple2<String, Object>... keyValues) {
        return this.businessFacadeWrapper.deleteOneByKeys(this.entityClass(), keyValues);
    }

    /**
     * The request is handed over unconverted here, unlike deleteBatchByCondition, which first
     * turns it into an ExpQuery.
     */
    public Integer deleteByCondition(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.deleteByCondition(this.entityClass(), request);
    }

    public Integer deleteByCondition(ExpQuery query) {
        return this.businessFacadeWrapper.deleteByCondition(this.entityClass(), query);
    }

    /**
     * Converts the request into an expression query with ExpFactory.createFrom, because this
     * wrapper call receives an ExpQuery.
     */
    public Integer deleteBatchByCondition(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.deleteBatchByCondition(this.entityClass(), ExpFactory.createFrom(request));
    }

    public Integer deleteBatchByCondition(ExpQuery query) {
        return this.businessFacadeWrapper.deleteBatchByCondition(this.entityClass(), query);
    }

    public Integer updateById(T model) {
        return this.businessFacadeWrapper.updateById(this.entityClass(), model);
    }

    public Integer updateById(Map<String, Object> value, Long id) {
        return this.businessFacadeWrapper.updateById(this.entityClass(), value, id);
    }

    public Integer updateBatch(List<T> models) {
        return this.businessFacadeWrapper.updateBatch(this.entityClass(), models);
    }

    public Integer updateBatchMap(List<Map<String, Object>> values) {
        return this.businessFacadeWrapper.updateBatchMap(this.entityClass(), values);
    }

    public Integer updateByKeys(Map<String, Object> value, Tuple2<String, Object>... keyValues) {
        return this.businessFacadeWrapper.updateByKeys(this.entityClass(), value, keyValues);
    }

    /**
     * The target class lets the wrapper map each matching row to T.
     */
    public List<T> findAllWithoutPageAndSort(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findAllWithoutPageAndSort(this.entityClass(), this.targetClass, request);
    }

    public List<T> findAllWithoutPageAndSort(ExpQuery expQuery) {
        return this.businessFacadeWrapper.findAllWithoutPageAndSort(this.entityClass(), this.targetClass, expQuery);
    }

    public List<Map<String, Object>> findAllMapWithoutPageAndSort(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findAllMapWithoutPageAndSort(this.entityClass(), request);
    }

    public List<Map<String, Object>> findAllMapWithoutPageAndSort(ExpQuery expQuery) {
        return this.businessFacadeWrapper.findAllMapWithoutPageAndSort(this.entityClass(), expQuery);
    }

    /**
     * Also converted with ExpFactory.createFrom before paging, while findPageMapByCondition below
     * passes its request unchanged.
     */
    public Page<T> findPageByCondition(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findPageByCondition(this.entityClass(), this.targetClass, ExpFactory.createFrom(request));
    }

    public Page<T> findPageByCondition(ExpQuery query) {
        return this.businessFacadeWrapper.findPageByCondition(this.entityClass(), this.targetClass, query);
    }

    public Page<Map<String, Object>> findPageMapByCondition(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findPageMapByCondition(this.entityClass(), request);
    }

    public Page<Map<String, Object>> findPageMapByCondition(ExpQuery query) {
        return this.businessFacadeWrapper.findPageMapByCondition(this.entityClass(), query);
    }

    public List<T> findByCondition(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findByCondition(this.entityClass(), this.targetClass, request);
    }

    public List<T> findByCondition(ExpQuery expQuery) {
        return this.businessFacadeWrapper.findByCondition(this.entityClass(), this.targetClass, expQuery);
    }

    public List<Map<String, Object>> findByConditionMap(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findByConditionMap(this.entityClass(), request);
    }

    public List<Map<String, Object>> findByConditionMap(ExpQuery expQuery) {
        return this.businessFacadeWrapper.findByConditionMap(this.entityClass(), expQuery);
    }

    /**
     * These three use the entity class supplied by the caller rather than this adapter's own, so
     * they can read any entity.
     */
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findCollectionMapByCondition(entityClass, request);
    }

    public DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ExpRel expRel) {
        return this.businessFacadeWrapper.findCollectionMapByCondition(entityClass, expRel);
    }

    public DataCollection<Map<String, Object>> findCollectionMapByIds(IEntityClass entityClass, List<Long> ids) {
        return this.businessFacadeWrapper.findCollectionMapByIds(entityClass, ids);
    }

    public T findOneById(Long id) {
        return this.businessFacadeWrapper.findOneById(this.entityClass(), this.targetClass, id);
    }

    public Map<String, Object> findOneMapById(Long id) {
        return this.businessFacadeWrapper.findOneMapById(this.entityClass(), id);
    }

    /**
     * The name/value pairs select a single record, which the wrapper maps to T.
     */
    public T findOneByKeys(Tuple2<String, Object>... keyValues) {
        return this.businessFacadeWrapper.findOneByKeys(this.entityClass(), this.targetClass, keyValues);
    }

    public Map<String, Object> findOneMapByKeys(Tuple2<String, Object>... keyValues) {
        return this.businessFacadeWrapper.findOneMapByKeys(this.entityClass(), keyValues);
    }
}
