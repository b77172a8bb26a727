/*
 * Serves as the base for per-entity stores. A subclass fixes the model type T, and every read,
 * write, count and delete is handed to BusinessFacade against the entity class loaded under a code
 * derived from T's simple name. Models travel as maps, converted by reflective calls to the
 * model's toOQSMap and fromOQSMap methods, while the map variants of each method skip that step.
 * BusinessFacade is fetched lazily from the application context and then cached, and paged queries
 * get a default page written into the caller's request or query before the call.
 */
package com.calnelor.monitoring.service.infrastructure.adapter;

import cn.hutool.core.util.ReflectUtil;

import com.google.common.base.CaseFormat;
import com.google.common.collect.Lists;
import com.calnelor.general.common.ApplicationContextHolder;
import com.calnelor.monitoring.service.infrastructure.annotation.Alarm;
import com.calnelor.monitoring.service.infrastructure.configuration.EntityMetaConfiguration;
import com.calnelor.monitoring.service.infrastructure.exception.UltramanException;
import com.calnelor.monitoring.service.infrastructure.port.DataStoreFacade;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityId;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityInstance;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityKey;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.service.BusinessFacade;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpFactory;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRange;
import com.calnelor.ultraman.oqsengine.sdk.vo.DataCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.Summary;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;

import io.vavr.Tuple2;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDataStoreFacade<T> implements DataStoreFacade<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractDataStoreFacade.class);
    /**
     * Filled on first use by getBusinessFacade and read only through that method.
     */
    private BusinessFacade businessFacade;
    /**
     * Lower-camel form of T's simple name, checked against the known entity codes at construction.
     */
    private String entityCode;
    private Class<T> targetClass;

    @SuppressWarnings("unchecked")
    public AbstractDataStoreFacade() {
        // Works only when the concrete class extends this one directly with a real class as the
        // type argument. A class that extends such a subclass, or one that passes a type variable,
        // makes these casts throw ClassCastException.
        ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
        targetClass = (Class<T>) pt.getActualTypeArguments()[0];
        // Only the first letter is lowered: EventFlow gives eventFlow and EventCollection gives
        // eventCollection.
        entityCode = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, targetClass.getSimpleName());
        // An unknown code fails at construction, before any data call is made.
        if (!EntityMetaConfiguration.ENTITY_META_CODES.contains(entityCode)) {
            throw new UltramanException("EntityMeta Code:" + entityCode + " not exist");
        }
    }

    /**
     * Looks the bean up in the application context on the first call and keeps it in the field, so
     * later calls skip the lookup.
     */
    private BusinessFacade getBusinessFacade() {
        if(null != businessFacade) {
            return businessFacade;
        }
        businessFacade = ApplicationContextHolder.getBean(BusinessFacade.class);
        return businessFacade;
    }

    /**
     * Loads the entity class anew on each call with no caching, so a method that needs it several
     * times loads it several times.
     */
    public IEntityClass getEntityClass() {
        return getBusinessFacade().load(entityCode);
    }

    @Alarm
    @Override
    public Long countAll() {
        return getBusinessFacade().countAll(getEntityClass());
    }

    @Alarm
    @Override
    public Long count(ConditionQueryRequest request) {
        return getBusinessFacade().count(getEntityClass(), ExpFactory.createFrom(request));
    }

    @Alarm
    @Override
    public Long count(ExpQuery query) {
        return getBusinessFacade().count(getEntityClass(), query);
    }

    @Alarm
    @Override
    public Long insert(Map<String, Object> value) {
        return getBusinessFacade().create(getEntityClass(), value);
    }

    @Alarm
    @Override
    public Long insert(T model) {
        // Passes null extension values, which the isNotEmpty check treats as nothing to merge.
        return insert(model, null);
    }

    @Alarm
    @Override
    public Long insert(T model, Map<String, Object> extValue) {
        Map<String, Object> values = toOqsMap(model);
        // Extension values are merged after the model's map, so they win on a shared key. For
        // example, a model map with status A and extValue with status B inserts B.
        if (MapUtils.isNotEmpty(extValue)) {
            values.putAll(extValue);
        }
        return insert(values);
    }

    @Alarm
    @Override
    public Integer insertBatch(List<T> models) {
        // A null model in the list becomes an empty map, so it is still sent as a row.
        List<Map<String, Object>> values = models.stream().map(this::toOqsMap).collect(Collectors.toList());
        return insertBatchMap(values);
    }

    @Alarm
    @Override
    public Integer insertBatchMap(List<Map<String, Object>> values) {
        return getBusinessFacade().createMulti(getEntityClass(), values);
    }

    @Alarm
    @Override
    public Integer deleteById(Long id) {
        return getBusinessFacade().deleteOne(EntityId.of(getEntityClass(), id));
    }

    @Alarm
    @Override
    public Integer deleteBatch(List<Long> ids) {
        // getEntityClass runs inside the mapping, so it loads once per id: three ids mean three
        // loads.
        return getBusinessFacade().deleteMulti(ids.stream()
                .map(id -> EntityId.of(getEntityClass(), id)).collect(Collectors.toList()));
    }

    @Alarm
    @Override
    public Integer deleteOneByKeys(Tuple2<String, Object>... keyValues) {
        return getBusinessFacade().deleteByKey(EntityKey.of(getEntityClass(), keyValues));
    }

    @Alarm
    @Override
    public Integer deleteByCondition(ConditionQueryRequest request) {
        return getBusinessFacade().deleteByCondition(getEntityClass(), ExpFactory.createFrom(request));
    }

    @Alarm
    @Override
    public Integer deleteByCondition(ExpQuery query) {
        return getBusinessFacade().deleteByCondition(getEntityClass(), query);
    }

    @Alarm
    @Override
    public Integer deleteBatchByCondition(ConditionQueryRequest request) {
        return getBusinessFacade().deleteByConditionByBatch(getEntityClass(), ExpFactory.createFrom(request));
    }

    @Alarm
    @Override
    public Integer deleteBatchByCondition(ExpQuery query) {
        return getBusinessFacade().deleteByConditionByBatch(getEntityClass(), query);
    }

    @Alarm
    @Override
    public Integer updateById(T model) {
        // The model must expose a getId method that returns Long. A null id returns null without
        // touching the store; otherwise the full toOQSMap result is sent as the update.
        Long identity = ReflectUtil.invoke(model, "getId");
        return Optional.ofNullable(identity).map(id -> getBusinessFacade()
                .updateById(EntityId.of(getEntityClass(), id), toOqsMap(model))).orElse(null);
    }

    @Alarm
    @Override
    public Integer updateById(Map<String, Object> value, Long id) {
        return getBusinessFacade().updateById(EntityId.of(getEntityClass(), id), value);
    }

    @Alarm
    @Override
    public Integer updateBatch(List<T> models) {
        // Unlike updateBatchMap, rows are not filtered by id here, and each model map is sent as
        // it is.
        List<Map<String, Object>> dataList = models.stream().map(this::toOqsMap).collect(Collectors.toList());
        return getBusinessFacade().updateMulti(getEntityClass(), dataList);
    }

    @Alarm
    @Override
    public Integer updateBatchMap(List<Map<String, Object>> values) {
        // Maps whose id is missing or cannot be read as a number are dropped silently. Given {id
        // 1} and {name x}, only the first reaches updateMulti.
        List<Map<String, Object>> dataList = values.stream().filter(v -> MapUtils.getLong(v, "id") != null)
                .collect(Collectors.toList());
        return getBusinessFacade().updateMulti(getEntityClass(), dataList);
    }

    @Alarm
    @Override
    public Integer updateByKeys(Map<String, Object> value, Tuple2<String, Object>... keyValues) {
        return getBusinessFacade().updateByKey(EntityKey.of(getEntityClass(), keyValues), value);
    }

    @Alarm
    @Override
    public List<T> findAllWithoutPageAndSort(ConditionQueryRequest request) {
        // Walks the facade's iterator with no page or sort applied and converts each record as it
        // arrives. A record whose map is empty adds a null element.
        Iterator<EntityInstance> instanceIterator = getBusinessFacade().findAll(getEntityClass(), ExpFactory.createFrom(request));
        List<T> dataList = Lists.newArrayList();
        while (instanceIterator.hasNext()) {
            EntityInstance instance = instanceIterator.next();
            dataList.add(fromOqsMap(instance.getRecord().toMap(null)));
        }
        return dataList;
    }

    @Alarm
    @Override
    public List<T> findAllWithoutPageAndSort(ExpQuery expQuery) {
        Iterator<EntityInstance> instanceIterator = getBusinessFacade().findAll(getEntityClass(), expQuery);
        List<T> dataList = Lists.newArrayList();
        while (instanceIterator.hasNext()) {
            EntityInstance instance = instanceIterator.next();
            dataList.add(fromOqsMap(instance.getRecord().toMap(null)));
        }
        return dataList;
    }

    @Alarm
    @Override
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(ConditionQueryRequest request) {
        // Same walk as the typed variant, but records stay as the maps returned by toMap(null).
        Iterator<EntityInstance> instanceIterator = getBusinessFacade().findAll(getEntityClass(), ExpFactory.createFrom(request));
        List<Map<String, Object>> dataList = Lists.newArrayList();
        while (instanceIterator.hasNext()) {
            EntityInstance instance = instanceIterator.next();
            dataList.add(instance.getRecord().toMap(null));
        }
        return dataList;
    }

    @Alarm
    @Override
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(ExpQuery expQuery) {
        Iterator<EntityInstance> instanceIterator = getBusinessFacade().findAll(getEntityClass(), expQuery);
        List<Map<String, Object>> dataList = Lists.newArrayList();
        while (instanceIterator.hasNext()) {
            EntityInstance instance = instanceIterator.next();
            dataList.add(instance.getRecord().toMap(null));
        }
        return dataList;
    }

    @Alarm
    @Override
    public Page<T> findPageByCondition(ConditionQueryRequest request) {
        // defaultPageIfNull writes page number and size into this request in place, so the
        // getPageSize and getPageNo calls below read the defaulted values.
        DataCollection<EntityInstance> dataCollection = getBusinessFacade()
                .findByCondition(getEntityClass(), ExpFactory.createFrom(defaultPageIfNull(request)));
        Summary summary = new Summary();
        // The facade's row count is narrowed to int for the summary total.
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<>(dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(instance.getRecord().toMap(null)))
                .collect(Collectors.toList()), summary, request.getPageSize(), request.getPageNo());
    }

    @Alarm
    @Override
    public Page<T> findPageByCondition(ExpQuery query) {
        DataCollection<EntityInstance> dataCollection = getBusinessFacade()
                .findByCondition(getEntityClass(), defaultPageIfNull(query));
        // Read only after defaultPageIfNull has run, since that call puts a range on a query that
        // had none. Reading it earlier could give null.
        ExpRange range = query.getRange();
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<>(dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(instance.getRecord().toMap(null)))
                .collect(Collectors.toList()), summary, range.getSize(), range.getIndex());
    }

    @Alarm
    @Override
    public Page<Map<String, Object>> findPageMapByCondition(ConditionQueryRequest request) {
        DataCollection<EntityInstance> dataCollection = getBusinessFacade()
                .findByCondition(getEntityClass(), ExpFactory.createFrom(defaultPageIfNull(request)));
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<>(dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()), summary, request.getPageSize(), request.getPageNo());
    }

    @Alarm
    @Override
    public Page<Map<String, Object>> findPageMapByCondition(ExpQuery query) {
        // Same flow as findPageByCondition for an ExpQuery, with rows left as maps; size and index
        // come from the defaulted range.
        DataCollection<EntityInstance> dataCollection = getBusinessFacade()
                .findByCondition(getEntityClass(), defaultPageIfNull(query));
        ExpRange range = query.getRange();
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());
        return new Page<>(dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList()), summary, range.getSize(), range.getIndex());
    }

    @Alarm
    @Override
    public List<T> findByCondition(ConditionQueryRequest request) {
        // Returns just one page of rows, page 1 of DEFAULT_PAGE_SIZE when the request names none.
        // findAllWithoutPageAndSort, by contrast, reads every match.
        DataCollection<EntityInstance> dataCollection = getBusinessFacade()
                .findByCondition(getEntityClass(), ExpFactory.createFrom(defaultPageIfNull(request)));
        return dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(instance.getRecord().toMap(null)))
                .collect(Collectors.toList());
    }

    @Alarm
    @Override
    public List<T> findByCondition(ExpQuery expQuery) {
        DataCollection<EntityInstance> dataCollection = getBusinessFacade()
                .findByCondition(getEntityClass(), defaultPageIfNull(expQuery));
        return dataCollection.getRows().stream()
                .map(instance -> fromOqsMap(instance.getRecord().toMap(null)))
                .collect(Collectors.toList());
    }

    @Alarm
    @Override
    public List<Map<String, Object>> findByConditionMap(ConditionQueryRequest request) {
        DataCollection<EntityInstance> dataCollection = getBusinessFacade()
                .findByCondition(getEntityClass(), ExpFactory.createFrom(defaultPageIfNull(request)));
        return dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList());
    }

    @Alarm
    @Override
    public List<Map<String, Object>> findByConditionMap(ExpQuery expQuery) {
        DataCollection<EntityInstance> dataCollection = getBusinessFacade()
                .findByCondition(getEntityClass(), defaultPageIfNull(expQuery));
        return dataCollection.getRows().stream()
                .map(instance -> instance.getRecord().toMap(null))
                .collect(Collectors.toList());
    }

    @Alarm
    @Override
    public T findOneById(Long id) {
        // An absent id gives a null map, which fromOqsMap turns into null.
        return fromOqsMap(findOneMapById(id));
    }

    @Alarm
    @Override
    public Map<String, Object> findOneMapById(Long id) {
        // The Optional is empty when no record has this id, and that empty result is mapped to
        // null.
        Optional<EntityInstance> instanceOptional = getBusinessFacade().findOne(EntityId.of(getEntityClass(), id));
        return instanceOptional.map(entityInstance -> entityInstance.getRecord().toMap(null)).orElse(null);
    }

    @Alarm
    @Override
    public T findOneByKeys(Tuple2<String, Object>... keyValues) {
        Optional<EntityInstance> instanceOptional = getBusinessFacade()
                .findOneByKey(EntityKey.of(getEntityClass(), keyValues));
        return instanceOptional.map(entityInstance -> fromOqsMap(entityInstance.getRecord().toMap(null))).orElse(null);
    }

    @Alarm
    @Override
    public Map<String, Object> findOneMapByKeys(Tuple2<String, Object>... keyValues) {
        Optional<EntityInstance> instanceOptional = getBusinessFacade()
                .findOneByKey(EntityKey.of(getEntityClass(), keyValues));
        return instanceOptional.map(entityInstance -> entityInstance.getRecord().toMap(null)).orElse(null);
    }

    private T fromOqsMap(Map<String, Object> map) {
        // Needs a no-argument constructor on T and a fromOQSMap method that takes a map. The
        // caller receives that method's return value, not the new instance, so fromOQSMap has to
        // return the filled object. A null or empty map gives null without any reflection.
        return MapUtils.isEmpty(map) ? null : ReflectUtil.invoke(ReflectUtil.newInstance(targetClass), "fromOQSMap", map);
    }

    private Map<String, Object> toOqsMap(T model) {
        // A null model becomes a new empty map, not a shared one, since insert(model, extValue)
        // calls putAll on that result when extValue has entries.
        return null == model ? new HashMap<>() : ReflectUtil.invoke(model, "toOQSMap");
    }

    private ConditionQueryRequest defaultPageIfNull(ConditionQueryRequest request) {
        // Changes the caller's request object itself: a null page number becomes 1 and a null page
        // size becomes DEFAULT_PAGE_SIZE, while values already set are kept.
        if (request.getPageNo() == null) {
            request.setPageNo(1);
        }
        if (request.getPageSize() == null) {
            request.setPageSize(EntityMetaConfiguration.DEFAULT_PAGE_SIZE);
        }
        return request;
    }

    private ExpQuery defaultPageIfNull(ExpQuery query) {
        // Adds a range only when none is set, again on the caller's own query, and a range the
        // caller supplied is used unchanged.
        if (null == query.getRange()) {
            query.setRange(new ExpRange(1, EntityMetaConfiguration.DEFAULT_PAGE_SIZE));
        }
        return query;
    }
}
