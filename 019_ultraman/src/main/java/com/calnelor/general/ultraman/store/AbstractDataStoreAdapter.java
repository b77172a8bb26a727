/*
 * Base class for per-entity stores: a subclass fixes T, and each DataStoreFacade call is forwarded
 * to UltramanDataStoreFacadeWrapper with the entity class for T. The constructor derives the model
 * class and an entity code from the subclass's generic type argument. Spring then calls
 * setApplicationContext, which fetches the wrapper bean, and no operation can run before that.
 * Each operation loads the entity class by code through the wrapper, and typed reads also pass the
 * model class so results come back as T.
 */
package com.calnelor.general.ultraman.store;

import com.google.common.base.CaseFormat;
import com.calnelor.general.ultraman.DataStoreFacade;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpFactory;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRel;
import com.calnelor.ultraman.oqsengine.sdk.vo.DataCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;

import io.vavr.Tuple2;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * A subclass must extend this class directly with a concrete type argument, e.g. class OrderStore
 * extends AbstractDataStoreAdapter<Order>.
 */
public abstract class AbstractDataStoreAdapter<T> implements DataStoreFacade<T>, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(AbstractDataStoreAdapter.class);

    public AbstractDataStoreAdapter() {
        // getGenericSuperclass describes the direct superclass of the runtime class. If that
        // superclass is not parameterized, as with a raw subclass or a subclass of another store
        // subclass, this cast throws ClassCastException.
        ParameterizedType pt = (ParameterizedType) getClass()
                .getGenericSuperclass();
        // The type argument must be an actual class; a type variable such as T is not a Class, so
        // this cast would fail.
        this.targetClass = (Class<T>) pt.getActualTypeArguments()[0];
        // Lowers the first letter of the simple class name, e.g. Order becomes "order" and
        // SalesOrder becomes "salesOrder"; this string is what entityClass() loads by.
        this.entityCode = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, targetClass.getSimpleName());
    }

    /**
     * Keeps no copy of the result, so every operation first calls the wrapper's load;
     * businessFacadeWrapper is null until setApplicationContext has run.
     */
    public IEntityClass entityClass() {
        return this.businessFacadeWrapper.load(this.entityCode);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
        // getBean by type needs exactly one UltramanDataStoreFacadeWrapper bean; with none or
        // several it throws a BeansException here.
        this.businessFacadeWrapper = this.context.getBean(UltramanDataStoreFacadeWrapper.class);
    }

    @Override
    public Long countAll() {
        // Resolves the entity class and then forwards; the count, insert, delete and update
        // methods below all follow this pattern unchanged.
        return this.businessFacadeWrapper.countAll(this.entityClass());
    }

    @Override
    public Long count(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.count(this.entityClass(), request);
    }

    @Override
    public Long count(ExpQuery expQuery) {
        return this.businessFacadeWrapper.count(this.entityClass(), expQuery);
    }

    @Override
    public Long insert(Map<String, Object> value) {
        return this.businessFacadeWrapper.insert(this.entityClass(), value);
    }

    @Override
    public Long insert(T model) {
        return this.businessFacadeWrapper.insert(this.entityClass(), model);
    }

    @Override
    public Long insert(T model, Map<String, Object> value) {
        return this.businessFacadeWrapper.insert(this.entityClass(), model, value);
    }

    @Override
    public Integer insertBatch(List<T> models) {
        return this.businessFacadeWrapper.insertBatch(this.entityClass(), models);
    }

    @Override
    public Integer insertBatchMap(List<Map<String, Object>> values) {
        return this.businessFacadeWrapper.insertBatchMap(this.entityClass(), values);
    }

    @Override
    public Integer deleteById(Long id) {
        return this.businessFacadeWrapper.deleteById(this.entityClass(), id);
    }

    @Override
    public Integer deleteBatch(List<Long> ids) {
        return this.businessFacadeWrapper.deleteBatch(this.entityClass(), ids);
    }

    @Override
    public Integer deleteOneByKeys(Tuple2<String, Object>... keyValues) {
        // The key tuples are passed through as the varargs array; a call with no keys forwards an
        // empty array.
        return this.businessFacadeWrapper.deleteOneByKeys(this.entityClass(), keyValues);
    }


    /**
     * 基于条件删除
     */
    @Override
    public Integer deleteByCondition(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.deleteByCondition(this.entityClass(), request);
    }

    /**
     * 基于条件删除
     *
     * @param expQuery 条件查询
     * @return 删除条数
     */
    @Override
    public Integer deleteByCondition(ExpQuery expQuery) {
        return this.businessFacadeWrapper.deleteByCondition(this.entityClass(), expQuery);
    }

    /**
     * 批量删除
     */
    @Override
    public Integer deleteBatchByCondition(ConditionQueryRequest request) {
        // Unlike deleteByCondition(ConditionQueryRequest), this overload converts the request to
        // an ExpQuery with ExpFactory.createFrom and takes the wrapper's ExpQuery path.
        return this.businessFacadeWrapper.deleteBatchByCondition(this.entityClass(), ExpFactory.createFrom(request));
    }

    /**
     * 批量删除
     *
     * @param expQuery 条件查询
     */
    @Override
    public Integer deleteBatchByCondition(ExpQuery expQuery) {
        return this.businessFacadeWrapper.deleteBatchByCondition(this.entityClass(), expQuery);
    }

    @Override
    public Integer updateById(T model) {
        return this.businessFacadeWrapper.updateById(this.entityClass(), model);
    }

    @Override
    public Integer updateById(Map<String, Object> value, Long id) {
        return this.businessFacadeWrapper.updateById(this.entityClass(), value, id);
    }

    @Override
    public Integer updateBatch(List<T> models) {
        return this.businessFacadeWrapper.updateBatch(this.entityClass(), models);
    }

    @Override
    public Integer updateBatchMap(List<Map<String, Object>> values) {
        return this.businessFacadeWrapper.updateBatchMap(this.entityClass(), values);
    }

    @Override
    public Integer updateByKeys(Map<String, Object> value, Tuple2<String, Object>... keyValues) {
        return this.businessFacadeWrapper.updateByKeys(this.entityClass(), value, keyValues);
    }

    /**
     * 不分页不排序查询所有对应的Entity
     */
    @Override
    public List<T> findAllWithoutPageAndSort(ConditionQueryRequest request) {
        // Typed reads also pass targetClass so the wrapper can build T instances from the stored
        // data.
        return this.businessFacadeWrapper.findAllWithoutPageAndSort(this.entityClass(), this.targetClass, request);
    }

    /**
     * 不分页不排序查询所有对应的Entity
     *
     * @param expQuery 条件查询
     */
    @Override
    public List<T> findAllWithoutPageAndSort(ExpQuery expQuery) {
        return this.businessFacadeWrapper.findAllWithoutPageAndSort(this.entityClass(), this.targetClass, expQuery);
    }

    @Override
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findAllMapWithoutPageAndSort(this.entityClass(), request);
    }

    @Override
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(ExpQuery expQuery) {
        return this.businessFacadeWrapper.findAllMapWithoutPageAndSort(this.entityClass(), expQuery);
    }

    /**
     * 基于条件分页和排序查询对应Entity
     */
    @Override
    public Page<T> findPageByCondition(ConditionQueryRequest request) {
        // Converts the request with ExpFactory.createFrom before paging, whereas
        // findPageMapByCondition(ConditionQueryRequest) forwards the request unchanged.
        return this.businessFacadeWrapper.findPageByCondition(this.entityClass(), this.targetClass, ExpFactory.createFrom(request));
    }

    /**
     * 基于条件分页和排序查询对应Entity
     *
     * @param expQuery 条件查询
     */
    @Override
    public Page<T> findPageByCondition(ExpQuery expQuery) {
        return this.businessFacadeWrapper.findPageByCondition(this.entityClass(), this.targetClass, expQuery);
    }

    @Override
    public Page<Map<String, Object>> findPageMapByCondition(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findPageMapByCondition(this.entityClass(), request);
    }

    @Override
    public Page<Map<String, Object>> findPageMapByCondition(ExpQuery query) {
        return this.businessFacadeWrapper.findPageMapByCondition(this.entityClass(), query);
    }

    /**
     * 基于条件不排序不分页
     */
    @Override
    public List<T> findByCondition(ConditionQueryRequest request) {
        // Here the ConditionQueryRequest goes to the wrapper as is, with no ExpFactory conversion.
        return this.businessFacadeWrapper.findByCondition(this.entityClass(), this.targetClass, request);
    }


    /**
     * 基于条件查询对应Entity
     */
    @Override
    public List<T> findByCondition(ExpQuery query) {
        return this.businessFacadeWrapper.findByCondition(this.entityClass(), this.targetClass, query);
    }


    @Override
    public List<Map<String, Object>> findByConditionMap(ConditionQueryRequest request) {
        return this.businessFacadeWrapper.findByConditionMap(this.entityClass(), request);
    }

    @Override
    public List<Map<String, Object>> findByConditionMap(ExpQuery request) {
        return this.businessFacadeWrapper.findByConditionMap(this.entityClass(), request);
    }

    /**
     * 基于查询条件分页查询原始实体类
     */
    @Override
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ConditionQueryRequest request) {
        // Uses the caller's entityClass rather than this adapter's, so these three methods can
        // read any entity and return raw maps.
        return this.businessFacadeWrapper.findCollectionMapByCondition(entityClass, request);
    }

    /**
     * 基于查询条件分页查询原始实体类(search api)
     */
    @Override
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ExpRel expQuery) {
        return this.businessFacadeWrapper.findCollectionMapByCondition(entityClass, expQuery);
    }

    /**
     * 基于id查询原始实体类
     */
    @Override
    public DataCollection<Map<String, Object>> findCollectionMapByIds(IEntityClass entityClass, List<Long> ids) {
        return this.businessFacadeWrapper.findCollectionMapByIds(entityClass, ids);
    }

    @Override
    public T findOneById(Long id) {
        // A typed single-record read by id, with the result built as targetClass.
        return this.businessFacadeWrapper.findOneById(this.entityClass(), this.targetClass, id);
    }

    @Override
    public Map<String, Object> findOneMapById(Long id) {
        return this.businessFacadeWrapper.findOneMapById(this.entityClass(), id);
    }

    @Override
    public T findOneByKeys(Tuple2<String, Object>... keyValues) {
        // Forwards the key pairs together with targetClass so the single match comes back typed as
        // T.
        return this.businessFacadeWrapper.findOneByKeys(this.entityClass(), this.targetClass, keyValues);
    }

    @Override
    public Map<String, Object> findOneMapByKeys(Tuple2<String, Object>... keyValues) {
        return this.businessFacadeWrapper.findOneMapByKeys(this.entityClass(), keyValues);
    }

    /**
     * Set once by Spring and used only to look up the wrapper bean.
     */
    private ApplicationContext context;
    /**
     * The shared delegate for every operation; it is null before setApplicationContext.
     */
    private UltramanDataStoreFacadeWrapper businessFacadeWrapper;
    /**
     * Set in the constructor and used by entityClass() for every load.
     */
    private String entityCode;

    /**
     * The model class derived from the type argument; every typed read passes it so results are
     * built as T.
     */
    private Class<T> targetClass;
}
