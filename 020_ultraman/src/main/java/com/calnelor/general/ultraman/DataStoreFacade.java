/*
 * Declares a storage contract for entity type T that covers counting, inserting, deleting,
 * updating and querying. Most operations come as a typed variant working on T and a variant
 * working on field-name to value maps. Most condition-based operations are overloaded to take
 * either a ConditionQueryRequest or an ExpQuery from the query DSL. Single-record lookups, deletes
 * and updates can instead take Tuple2 pairs of field name and value. Counts and single inserts
 * return Long, while the other write operations return Integer.
 */
package com.calnelor.general.ultraman;

import com.calnelor.ultraman.oqsengine.sdk.vo.DataCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRel;

import io.vavr.Tuple2;

import java.util.List;
import java.util.Map;

/**
 * 数据存储门面接口
 *
 */
public interface DataStoreFacade<T> {

	/*****************************************
	 统计
	 *****************************************/

	Long countAll();

	/**
	 * Counts records matching a ConditionQueryRequest; the next overload takes the ExpQuery DSL
	 * form of the condition instead.
	 */
	Long count(ConditionQueryRequest query);

	Long count(ExpQuery query);

	/*****************************************
	 新增
	 *****************************************/

	Long insert(Map<String, Object> object);

	/**
	 * Typed insert of T; the overload above takes raw field values in a map instead.
	 */
	Long insert(T object);

	/**
	 * Takes T plus extraValues, a field-name to value map passed alongside the entity.
	 */
	Long insert(T entity, Map<String, Object> extraValues);

	/**
	 * Batch inserts return Integer rather than the Long returned by single inserts.
	 */
	Integer insertBatch(List<T> entities);

	Integer insertBatchMap(List<Map<String, Object>> values);

	/*****************************************
	 删除
	 *****************************************/

	Integer deleteById(Long id);

	/**
	 * Takes an explicit list of ids, unlike the condition-based deletes below.
	 */
	Integer deleteBatch(List<Long> ids);


	/**
	 * 根据条件删除一个实体对象
	 *
	 * @param keys
	 */
	Integer deleteOneByKeys(Tuple2<String, Object>... keys);

	/**
	 * 根据条件删除实体对象, 不支持排序、分页和聚合操作
	 *
	 * @param queryRequest
	 *
	 * @return 影响数据行数
	 */
	Integer deleteByCondition(ConditionQueryRequest queryRequest);

	/**
	 * 根据条件删除实体对象, 不支持排序、分页和聚合操作
	 *
	 * @param query
	 *
	 * @return 影响数据行数
	 */
	Integer deleteByCondition(ExpQuery query);
	
	/**
	 * 批量删除
	 * @param queryRequest
	 * @return 影响的行数
	 */
	Integer deleteBatchByCondition(ConditionQueryRequest queryRequest);

	/**
	 * 批量删除
	 * @param query
	 * @return 影响的行数
	 */
	Integer deleteBatchByCondition(ExpQuery query);
	
	
	/*****************************************
	 更新
	 *****************************************/

	Integer updateById(T objectToUpdate);

	/**
	 * Map form of update, where the id is passed separately rather than taken from the map.
	 */
	Integer updateById(Map<String, Object> objectMap, Long id);

	Integer updateBatch(List<T> objectList);

	Integer updateBatchMap(List<Map<String, Object>> objectMapList);

	/**
	 * Applies objectMap to the record matched by Tuple2 field-name and value pairs, the same key
	 * form used by deleteOneByKeys and findOneByKeys.
	 */
	Integer updateByKeys(Map<String, Object> objectMap, Tuple2<String, Object>... keys);


	/*****************************************
	 查询集合
	 *****************************************/

	/**
	 * 不带排序和分页条件且含有聚合条件的查询方法
	 *
	 * @param queryRequest
	 * @return
	 */
	List<T> findAllWithoutPageAndSort(ConditionQueryRequest queryRequest);

	/**
	 * ExpQuery overload of the method above.
	 */
	List<T> findAllWithoutPageAndSort(ExpQuery query);

	/**
	 * 不带排序和分页条件且含有聚合条件的查询方法
	 *
	 * @param queryRequest
	 * @return
	 */
	List<Map<String, Object>> findAllMapWithoutPageAndSort(ConditionQueryRequest queryRequest);

	List<Map<String, Object>> findAllMapWithoutPageAndSort(ExpQuery query);


	/**
	 * Returns a Page of T instead of a plain List.
	 */
	Page<T> findPageByCondition(ConditionQueryRequest queryRequest);

	Page<T> findPageByCondition(ExpQuery query);

	/**
	 * Same as the Page methods above, but each row is a field-name to value map.
	 */
	Page<Map<String, Object>> findPageMapByCondition(ConditionQueryRequest queryRequest);

	Page<Map<String, Object>> findPageMapByCondition(ExpQuery query);

	/**
	 * Plain list results, with the same two query overloads and typed or map rows.
	 */
	List<T> findByCondition(ConditionQueryRequest queryRequest);

	List<T> findByCondition(ExpQuery query);

	List<Map<String, Object>> findByConditionMap(ConditionQueryRequest queryRequest);

	List<Map<String, Object>> findByConditionMap(ExpQuery query);
	
	/**
	 * 带排序的查询
	 * @param entityClass 对象
	 * @param queryRequest 查询条件
	 * @return
	 */
	DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ConditionQueryRequest queryRequest);

	/**
	 * Takes an ExpRel instead of an ExpQuery, alongside an explicit IEntityClass, which the
	 * methods above have no parameter for.
	 */
	DataCollection<Map<String, Object>> findCollectionMapByCondition(IEntityClass entityClass, ExpRel rel);
	
	/**
	 * 按ID列表查询
	 * @param entityClass 实体对象
	 * @param ids 主键
	 * @return
	 */
	DataCollection<Map<String, Object>> findCollectionMapByIds(IEntityClass entityClass, List<Long> ids);

	/*****************************************
	 查询单个
	 *****************************************/

	T findOneById(Long id);

	/**
	 * Map form of the lookup by id.
	 */
	Map<String, Object> findOneMapById(Long id);

	/**
	 * Varargs of Tuple2 field-name and value pairs; an empty call passes no keys.
	 */
	T findOneByKeys(Tuple2<String, Object>... keys);

	Map<String, Object> findOneMapByKeys(Tuple2<String, Object>... keys);

}
