package com.calnelor.monitoring.service.infrastructure.port;

import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;

import io.vavr.Tuple2;

import java.util.List;
import java.util.Map;

/**
 * @param <T> 实体类
 * @ClassName DataStoreFacade
 */
public interface DataStoreFacade<T> {

    /**
     * 计算数量
     *
     * @return 数量
     */
    Long countAll();

    /**
     * 计算数量
     *
     * @param request 查询条件
     * @return 数量
     */
    Long count(ConditionQueryRequest request);

    /**
     * 查询数量
     *
     * @param query 查询条件
     * @return 数量
     */
    Long count(ExpQuery query);

    /**
     * 插入一条数据
     *
     * @param record 数据
     * @return id
     */
    Long insert(Map<String, Object> record);

    /**
     * 插入一条数据
     *
     * @param record 数据
     * @return id
     */
    Long insert(T record);

    /**
     * 插入一条数据
     *
     * @param record     数据
     * @param dynamicMap 动态map
     * @return id
     */
    Long insert(T record, Map<String, Object> dynamicMap);

    /**
     * 插入数据
     *
     * @param records 数据
     * @return 影响结果
     */
    Integer insertBatch(List<T> records);

    /**
     * 插入数据
     *
     * @param records 数据
     * @return 影响结果
     */
    Integer insertBatchMap(List<Map<String, Object>> records);

    /**
     * 删除数据
     *
     * @param id 数据
     * @return 影响结果
     */
    Integer deleteById(Long id);

    /**
     * 删除数据
     *
     * @param ids 数据
     * @return 影响结果
     */
    Integer deleteBatch(List<Long> ids);

    /**
     * 删除数据
     *
     * @param keys 数据
     * @return 影响结果
     */
    Integer deleteOneByKeys(Tuple2<String, Object>... keys);

    /**
     * 删除数据
     */
    Integer deleteByCondition(ConditionQueryRequest request);

    /**
     * 删除数据
     *
     * @param query 查询条件
     * @return 影响结果
     */
    Integer deleteByCondition(ExpQuery query);

    /**
     * 删除数据
     *
     * @param conditionQueryRequest 数据
     * @return 影响结果
     */
    Integer deleteBatchByCondition(ConditionQueryRequest conditionQueryRequest);

    /**
     * 删除数据
     *
     * @param query 查询条件
     * @return 影响结果
     */
    Integer deleteBatchByCondition(ExpQuery query);

    /**
     * 更新数据
     *
     * @param record 数据
     * @return 影响结果
     */
    Integer updateById(T record);

    /**
     * 更新数据
     *
     * @param record 数据
     * @param id     数据
     * @return 影响结果
     */
    Integer updateById(Map<String, Object> record, Long id);

    /**
     * 更新数据
     *
     * @param records 数据
     * @return 影响结果
     */
    Integer updateBatch(List<T> records);

    /**
     * 更新数据
     *
     * @param records 数据
     * @return 影响结果
     */
    Integer updateBatchMap(List<Map<String, Object>> records);

    /**
     * 更新数据
     *
     * @param entity 数据
     * @param keys   数据
     * @return 影响结果
     */
    Integer updateByKeys(Map<String, Object> entity, Tuple2<String, Object>... keys);

    /**
     * 不分页，不排序
     *
     * @param conditionQueryRequest 查询条件
     * @return 列表
     */
    List<T> findAllWithoutPageAndSort(ConditionQueryRequest conditionQueryRequest);

    /**
     * 不分页，不排序
     *
     * @param query 查询条件
     * @return 列表
     */
    List<T> findAllWithoutPageAndSort(ExpQuery query);

    /**
     * 不分页，不排序
     *
     * @param conditionQueryRequest 查询条件
     * @return 列表
     */
    List<Map<String, Object>> findAllMapWithoutPageAndSort(ConditionQueryRequest conditionQueryRequest);

    /**
     * 不分页，不排序
     *
     * @param query 查询条件
     * @return 列表
     */
    List<Map<String, Object>> findAllMapWithoutPageAndSort(ExpQuery query);

    /**
     * 通过条件查询分页
     *
     * @param conditionQueryRequest 条件查询
     * @return 分页
     */
    Page<T> findPageByCondition(ConditionQueryRequest conditionQueryRequest);

    /**
     * 查询分页
     *
     * @param query 查询条件
     * @return 分页
     */
    Page<T> findPageByCondition(ExpQuery query);

    /**
     * 查询分页
     *
     * @param conditionQueryRequest 查询条件
     * @return 分页
     */
    Page<Map<String, Object>> findPageMapByCondition(ConditionQueryRequest conditionQueryRequest);

    /**
     * 查询分页
     *
     * @param query 查询条件
     * @return 分页
     */
    Page<Map<String, Object>> findPageMapByCondition(ExpQuery query);

    /**
     * 条件查询
     *
     * @param conditionQueryRequest 查询条件
     * @return 数据
     */
    List<T> findByCondition(ConditionQueryRequest conditionQueryRequest);

    /**
     * 条件查询
     *
     * @param query 查询条件
     * @return 数据
     */
    List<T> findByCondition(ExpQuery query);

    /**
     * 条件查询
     *
     * @param conditionQueryRequest 查询条件
     * @return 数据
     */
    List<Map<String, Object>> findByConditionMap(ConditionQueryRequest conditionQueryRequest);

    /**
     * 条件查询
     *
     * @param query 查询条件
     * @return 数据
     */
    List<Map<String, Object>> findByConditionMap(ExpQuery query);

    /**
     * 通过id查询
     *
     * @param id id
     * @return 实体类
     */
    T findOneById(Long id);

    /**
     * 通过id查询
     *
     * @param id id
     * @return 实体类
     */
    Map<String, Object> findOneMapById(Long id);

    /**
     * 通过keys查询
     *
     * @param keys keys
     * @return 实体类
     */
    T findOneByKeys(Tuple2<String, Object>... keys);

    /**
     * 通过keys查询
     *
     * @param keys keys
     * @return 实体类
     */
    Map<String, Object> findOneMapByKeys(Tuple2<String, Object>... keys);
}
