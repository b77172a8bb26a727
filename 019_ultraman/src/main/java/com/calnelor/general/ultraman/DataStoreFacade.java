/*
 * Declares a generic store contract for one entity type T. It covers counting, inserting,
 * deleting, updating and reading records, either as typed T models or as maps keyed by name.
 * Conditions come in two forms, a ConditionQueryRequest or an ExpQuery, and most operations offer
 * an overload for each. AbstractDataStoreAdapter implements every method by resolving the entity
 * class for T and forwarding to UltramanDataStoreFacadeWrapper. The three findCollectionMap
 * methods instead take the entity class from the caller.
 */
package com.calnelor.general.ultraman;

import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRel;
import com.calnelor.ultraman.oqsengine.sdk.vo.DataCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;

import io.vavr.Tuple2;

import java.util.List;
import java.util.Map;

/**
 * 数据存取对象
 */
public interface DataStoreFacade<T> {

    /**
     * Counts every record of the entity with no condition applied.
     */
    Long countAll();

    Long count(ConditionQueryRequest request);

    Long count(ExpQuery expQuery);

    /**
     * The map form of insert: each entry pairs a name with the value to store, in place of a typed
     * model.
     */
    Long insert(Map<String, Object> value);

    Long insert(T model);

    /**
     * Receives both a typed model and an extra map in one call; the adapter forwards both together
     * to the wrapper.
     */
    Long insert(T model, Map<String, Object> value);

    Integer insertBatch(List<T> models);

    Integer insertBatchMap(List<Map<String, Object>> values);

    Integer deleteById(Long id);

    Integer deleteBatch(List<Long> ids);

    /**
     * Keys are Tuple2 pairs of name and value, the same shape that updateByKeys, findOneByKeys and
     * findOneMapByKeys take; the varargs form also allows zero pairs.
     */
    Integer deleteOneByKeys(Tuple2<String, Object>... keyValues);

    /**
     * 基于条件删除
     */
    Integer deleteByCondition(ConditionQueryRequest request);

    /**
     * 基于条件删除
     *
     * @param expQuery 条件查询
     * @return 删除条数
     */
    Integer deleteByCondition(ExpQuery expQuery);

    /**
     * 批量删除
     */
    Integer deleteBatchByCondition(ConditionQueryRequest request);

    /**
     * 批量删除
     *
     * @param expQuery 条件查询
     */
    Integer deleteBatchByCondition(ExpQuery expQuery);

    Integer updateById(T model);

    /**
     * The map form of updateById: value holds what to write, and id is passed separately because
     * no typed model carries it.
     */
    Integer updateById(Map<String, Object> value, Long id);

    Integer updateBatch(List<T> models);

    Integer updateBatchMap(List<Map<String, Object>> values);

    /**
     * value carries the new data, and the keyValues pairs select the target as in deleteOneByKeys.
     */
    Integer updateByKeys(Map<String, Object> value, Tuple2<String, Object>... keyValues);

    /**
     * 不分页不排序查询所有对应的Entity
     */
    List<T> findAllWithoutPageAndSort(ConditionQueryRequest request);

    /**
     * 不分页不排序查询所有对应的Entity
     *
     * @param expQuery 条件查询
     */
    List<T> findAllWithoutPageAndSort(ExpQuery expQuery);

    /**
     * Runs the same query as findAllWithoutPageAndSort but returns each row as a map instead of a
     * T; the other *Map methods pair with their typed versions the same way.
     */
    List<Map<String, Object>> findAllMapWithoutPageAndSort(ConditionQueryRequest request);

    List<Map<String, Object>> findAllMapWithoutPageAndSort(ExpQuery expQuery);

    /**
     * 基于条件分页和排序查询对应Entity
     */
    Page<T> findPageByCondition(ConditionQueryRequest request);

    /**
     * 基于条件分页和排序查询对应Entity
     *
     * @param expQuery 条件查询
     */
    Page<T> findPageByCondition(ExpQuery expQuery);

    Page<Map<String, Object>> findPageMapByCondition(ConditionQueryRequest request);

    Page<Map<String, Object>> findPageMapByCondition(ExpQuery query);

    /**
     * 基于条件不排序不分页
     */
    List<T> findByCondition(ConditionQueryRequest request);


    /**
     * 基于条件查询对应Entity
     */
    List<T> findByCondition(ExpQuery query);


    List<Map<String, Object>> findByConditionMap(ConditionQueryRequest request);

    List<Map<String, Object>> findByConditionMap(ExpQuery request);

    /**
     * 基于查询条件分页查询原始实体类
     */
    DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ConditionQueryRequest request);

    /**
     * 基于查询条件分页查询原始实体类(search api)
     */
    DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ExpRel expQuery);

    /**
     * 基于id查询原始实体类
     */
    DataCollection<Map<String, Object>> findCollectionMapByIds(IEntityClass entityClass, List<Long> ids);

    /**
     * The adapter supplies its model class to the wrapper so that the single result comes back
     * typed as T.
     */
    T findOneById(Long id);

    Map<String, Object> findOneMapById(Long id);

    T findOneByKeys(Tuple2<String, Object>... keyValues);

    /**
     * Map counterpart of findOneByKeys, taking the same key pairs.
     */
    Map<String, Object> findOneMapByKeys(Tuple2<String, Object>... keyValues);
}
