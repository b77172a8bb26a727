/*
 * Wraps a BusinessFacade so callers can count, create, delete, update and query entity instances
 * using model objects, field maps, ConditionQueryRequest or ExpQuery. Models become field maps
 * through their reflective toOQSMap method, and records come back through fromOQSMap on a fresh
 * instance, so every model class used here must provide both. A ConditionQueryRequest is turned
 * into an ExpQuery with createFrom before it reaches the facade. Before each paged lookup,
 * defaultPageIfNull writes page defaults into the caller's own request or query, and the page
 * numbers reported in results are read back from that same object afterwards. Most public methods
 * carry @UltramanLog, whose method attribute names the facade operation they call.
 */
package com.calnelor.general.ultraman.store;

import static com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpFactory.createFrom;

import cn.hutool.core.util.ReflectUtil;

import com.google.common.collect.Lists;
import com.calnelor.general.ultraman.configuration.UltramanStoreProperties;
import com.calnelor.general.ultraman.log.UltramanLog;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityId;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityInstance;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityKey;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.service.BusinessFacade;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRange;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRel;
import com.calnelor.ultraman.oqsengine.sdk.util.RequestBuilder;
import com.calnelor.ultraman.oqsengine.sdk.vo.DataCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.Page;
import com.calnelor.ultraman.oqsengine.sdk.vo.Summary;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionOp;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.ConditionQueryRequest;

import io.vavr.Tuple2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Component;

@Component
public class UltramanDataStoreFacadeWrapper {

    /**
     * Receives every store call made by this class; none of the methods keep their own state
     * between calls.
     */
    private final BusinessFacade businessFacade;

    /**
     * Read only for the default page size used when a request or query brings no paging.
     */
    private final UltramanStoreProperties ultramanStoreProperties;

    @UltramanLog(method = "countAlL")
    public Long countAll(IEntityClass entityClass) {

        // Counts every instance of the entity class, with no condition applied.
        return businessFacade.countAll(entityClass);
    }

    @UltramanLog
    public Long count(IEntityClass entityClass, ConditionQueryRequest request) {

        // Count requests get no default paging; the request is converted as it stands.
        return businessFacade.count(entityClass, createFrom(request));
    }

    @UltramanLog
    public Long count(IEntityClass entityClass, ExpQuery query) {

        return businessFacade.count(entityClass, query);
    }

    @UltramanLog(method = "create")
    public Long insert(final IEntityClass entityClass, final Map<String, Object> value) {

        return businessFacade.create(entityClass, value);
    }

    @UltramanLog(method = "create")
    public <T> Long insert(final IEntityClass entityClass, T model) {

        return insert(entityClass, model, null);
    }

    @UltramanLog(method = "create")
    public <T> Long insert(final IEntityClass entityClass, T model, Map<String, Object> extValue) {

        // A null model gives an empty writable map, so extValue alone can make up the record.
        Map<String, Object> values = toOqsMap(model);
        // extValue is added after the model's fields, so on a shared key its value wins: model
        // {"name":"a"} with extValue {"name":"b","tenant":1} is sent as {"name":"b","tenant":1}.
        if (MapUtils.isNotEmpty(extValue)) {

            values.putAll(extValue);
        }

        return insert(entityClass, values);
    }

    @UltramanLog(method = "createMulti")
    public <T> Integer insertBatch(final IEntityClass entityClass, List<T> models) {

        // Each model is converted on its own through toOqsMap, so a null element becomes an empty
        // map rather than being skipped.
        List<Map<String, Object>> values = models.stream().map(this::toOqsMap).collect(Collectors.toList());
        return insertBatchMap(entityClass, values);
    }

    @UltramanLog(method = "createMulti")
    public <T> Integer insertBatchMap(final IEntityClass entityClass, List<Map<String, Object>> values) {

        return businessFacade.createMulti(entityClass, values);
    }

    @UltramanLog(method = "deleteOne")
    public Integer deleteById(final IEntityClass entityClass, final Long id) {

        return businessFacade.deleteOne(EntityId.of(entityClass, id));
    }

    @UltramanLog(method = "deleteMulti")
    public Integer deleteBatch(final IEntityClass entityClass, final List<Long> ids) {

        // Every id is paired with the same entity class; the list order is kept.
        return businessFacade.deleteMulti(ids.stream().map(id -> EntityId.of(entityClass, id)).collect(Collectors.toList()));
    }

    @UltramanLog(method = "deleteByKey")
    public Integer deleteOneByKeys(final IEntityClass entityClass, final Tuple2<String, Object>... keyValues) {

        // All key/value pairs are combined into one EntityKey, so they identify the single record
        // to delete together.
        return businessFacade.deleteByKey(EntityKey.of(entityClass, keyValues));
    }

    @UltramanLog(method = "deleteByCondition")
    public Integer deleteByCondition(IEntityClass entityClass, ConditionQueryRequest request) {

        return businessFacade.deleteByCondition(entityClass, createFrom(request));
    }

    @UltramanLog(method = "deleteByCondition")
    public Integer deleteByCondition(IEntityClass entityClass, ExpQuery query) {

        return businessFacade.deleteByCondition(entityClass, query);
    }

    @UltramanLog(method = "deleteByConditionByBatch")
    public Integer deleteBatchByCondition(IEntityClass entityClass, ConditionQueryRequest request) {

        // Same conditions as deleteByCondition, but sent to the facade's batch delete operation.
        return businessFacade.deleteByConditionByBatch(entityClass, createFrom(request));
    }

    @UltramanLog(method = "deleteByConditionByBatch")
    public Integer deleteBatchByCondition(IEntityClass entityClass, ExpQuery query) {

        return businessFacade.deleteByConditionByBatch(entityClass, query);
    }


    @UltramanLog(method = "updateById")
    public <T> Integer updateById(final IEntityClass entityClass, T model) {

        // The model must have a public getId returning Long. Any other return type makes this assignment
        // throw ClassCastException.
        Long identity = ReflectUtil.invoke(model, "getId");

        // When getId returns null no facade call is made and the method returns null instead of a
        // count.
        return Optional.ofNullable(identity)
                .map(id -> businessFacade.updateById(EntityId.of(entityClass, id), toOqsMap(model)))
                .orElse(null);
    }

    @UltramanLog(method = "updateById")
    public Integer updateById(final IEntityClass entityClass, final Map<String, Object> updateData, Long id) {

        return businessFacade.updateById(EntityId.of(entityClass, id), updateData);
    }

    @UltramanLog(method = "updateMulti")
    public <T> Integer updateBatch(final IEntityClass entityClass, final List<T> models) {

        // Models are sent without any id check; unlike updateBatchMap, no entries are filtered out
        // here.
        List<Map<String, Object>> dataList = models.stream().map(this::toOqsMap).collect(Collectors.toList());

        return businessFacade.updateMulti(entityClass, dataList);
    }

    @UltramanLog(method = "updateMulti")
    public Integer updateBatchMap(final IEntityClass entityClass, final List<Map<String, Object>> values) {

        // Maps whose "id" is missing or cannot be read as a Long by MapUtils.getLong are dropped
        // without notice: for [{"id":5,"name":"a"},{"name":"b"}] only the first map is sent.
        List<Map<String, Object>> dataList = values.stream().filter(v -> Objects.nonNull(MapUtils.getLong(v, "id"))).collect(Collectors.toList());

        return businessFacade.updateMulti(entityClass, dataList);
    }

    @UltramanLog(method = "updateByKey")
    public Integer updateByKeys(final IEntityClass entityClass, final  Map<String, Object> updateData,
                                final Tuple2<String, Object>... conditionKeyValues) {

        return businessFacade.updateByKey(EntityKey.of(entityClass, conditionKeyValues), updateData);
    }

    @UltramanLog
    public Integer updateByCondition(IEntityClass entityClass, Map<String, Object> updateData, ConditionQueryRequest queryRequest) {

        // The condition is converted without default paging, as in the count and delete methods.
        return businessFacade.updateByCondition(entityClass, updateData, createFrom(queryRequest));
    }

    @UltramanLog(method = "findAll")
    public <T> List<T> findAllWithoutPageAndSort(final IEntityClass entityClass, final Class<T> entityClazz, final ConditionQueryRequest request) {

        // No page or sort is applied, so the iterator runs over every matching instance and all of
        // them are loaded into the list.
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, createFrom(request));

        List<T> dataList = Lists.newArrayList();
        while (instanceIterator.hasNext()) {

            EntityInstance instance = instanceIterator.next();
            // fromOqsMap turns an empty record into null, so the list can hold null elements.
            dataList.add(fromOqsMap(entityClazz, instance.getRecord().toMap(null)));
        }

        return dataList;
    }

    @UltramanLog(method = "findAll")
    public <T> List<T> findAllWithoutPageAndSort(final IEntityClass entityClass, final Class<T> entityClazz, final ExpQuery expQuery) {

        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, expQuery);

        List<T> dataList = Lists.newArrayList();
        while (instanceIterator.hasNext()) {

            EntityInstance instance = instanceIterator.next();
            dataList.add(fromOqsMap(entityClazz, instance.getRecord().toMap(null)));
        }

        return dataList;
    }

    @UltramanLog(method = "findAll")
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(final IEntityClass entityClass, final ConditionQueryRequest request) {

        // Records are returned as the facade's field maps, with no model conversion.
        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, createFrom(request));

        List<Map<String, Object>> dataList = Lists.newArrayList();
        while (instanceIterator.hasNext()) {

            EntityInstance instance = instanceIterator.next();
            dataList.add(instance.getRecord().toMap(null));
        }

        return dataList;
    }

    @UltramanLog(method = "findAll")
    public List<Map<String, Object>> findAllMapWithoutPageAndSort(final IEntityClass entityClass, final ExpQuery expQuery) {

        Iterator<EntityInstance> instanceIterator = businessFacade.findAll(entityClass, expQuery);

        List<Map<String, Object>> dataList = Lists.newArrayList();
        while (instanceIterator.hasNext()) {

            EntityInstance instance = instanceIterator.next();
            dataList.add(instance.getRecord().toMap(null));
        }

        return dataList;
    }

    @UltramanLog(method = "findByCondition")
    public <T> Page<T> findPageByCondition(final IEntityClass entityClass,
            final Class<T> entityClazz, final ConditionQueryRequest request) {

        // defaultPageIfNull fills the request itself, so the page size and number passed to Page
        // below are the defaulted values, never the nulls the caller may have sent.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, createFrom(defaultPageIfNull(request)));
        Summary summary = new Summary();
        // The total is the facade's row count converted with intValue, not the size of the
        // returned page.
        summary.setTotal(dataCollection.getRowNum().intValue());

        return new Page<>(dataCollection.getRows()
                .stream().map(a -> fromOqsMap(entityClazz, a.getRecord().toMap(null)))
                .collect(Collectors.toList()), summary, request.getPageSize(), request.getPageNo());
    }

    @UltramanLog(method = "findByCondition")
    public <T> Page<T> findPageByCondition(final IEntityClass entityClass, final Class<T> entityClazz, final ExpQuery query) {

        // The default range is stored on the query itself, which is why query.getRange() below is
        // never null.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(query));

        ExpRange range = query.getRange();

        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());

        return new Page<>(dataCollection.getRows()
                .stream().map(a -> fromOqsMap(entityClazz, a.getRecord().toMap(null)))
                .collect(Collectors.toList()), summary, range.getSize(), range.getIndex());
    }

    @UltramanLog(method = "findByCondition")
    public Page<Map<String, Object>> findPageMapByCondition(final IEntityClass entityClass, final ConditionQueryRequest request) {

        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, createFrom(defaultPageIfNull(request)));
        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());

        return new Page<>(dataCollection.getRows()
                .stream().map(a -> a.getRecord().toMap(null))
                .collect(Collectors.toList()), summary, request.getPageSize(), request.getPageNo());
    }

    @UltramanLog(method = "findByCondition")
    public Page<Map<String, Object>> findPageMapByCondition(final IEntityClass entityClass, final ExpQuery query) {

        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(query));

        ExpRange range = query.getRange();

        Summary summary = new Summary();
        summary.setTotal(dataCollection.getRowNum().intValue());

        return new Page<>(dataCollection.getRows()
                .stream().map(a -> a.getRecord().toMap(null))
                .collect(Collectors.toList()), summary, range.getSize(), range.getIndex());
    }

    @UltramanLog(method = "findByCondition")
    public <T> List<T> findByCondition(final IEntityClass entityClass, final Class<T> entityClazz, final ConditionQueryRequest request) {

        // Only one page comes back: with no paging in the request that is page 1 of the configured
        // default size, so use findAllWithoutPageAndSort to get every match.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, createFrom(defaultPageIfNull(request)));

        return dataCollection.getRows()
                .stream().map(a -> fromOqsMap(entityClazz, a.getRecord().toMap(null)))
                .collect(Collectors.toList());
    }

    @UltramanLog(method = "findByCondition")
    public <T> List<T> findByCondition(final IEntityClass entityClass, final Class<T> entityClazz, final ExpQuery expQuery) {

        // Rows are mapped to models in the order the facade returns them; the row count is
        // discarded.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(expQuery));

        return dataCollection.getRows()
                .stream().map(a -> fromOqsMap(entityClazz, a.getRecord().toMap(null)))
                .collect(Collectors.toList());
    }

    @UltramanLog(method = "findByCondition")
    public List<Map<String, Object>> findByConditionMap(final IEntityClass entityClass, final ConditionQueryRequest request) {

        // Same single-page lookup as findByCondition, but rows stay field maps.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, createFrom(defaultPageIfNull(request)));

        return dataCollection.getRows()
                .stream().map(a -> a.getRecord().toMap(null))
                .collect(Collectors.toList());
    }

    @UltramanLog(method = "findByCondition")
    public List<Map<String, Object>> findByConditionMap(final IEntityClass entityClass, final ExpQuery expQuery) {

        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull(expQuery));

        return dataCollection.getRows()
                .stream().map(a -> a.getRecord().toMap(null))
                .collect(Collectors.toList());
    }

    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(final IEntityClass entityClass, final ConditionQueryRequest request) {

        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, createFrom(defaultPageIfNull(request)));
        // Keeps the facade's row count alongside the converted rows, so callers still see the
        // total beyond this page.
        return new DataCollection<>(dataCollection.getRowNum(),dataCollection.getRows()
                .stream().map(a -> a.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByCondition(final IEntityClass entityClass, final ExpRel expRel) {

        // The ExpRel is cast to ExpQuery so a default range can be set; an ExpRel that is not an
        // ExpQuery throws ClassCastException here.
        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, defaultPageIfNull((ExpQuery) expRel));
        return new DataCollection<>(dataCollection.getRowNum(),dataCollection.getRows()
                .stream().map(a -> a.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    @UltramanLog(method = "findByCondition")
    public DataCollection<Map<String, Object>> findCollectionMapByIds(final IEntityClass entityClass, final List<Long> ids) {

        // Page size equals the number of ids, so one page can hold every requested record;
        // duplicate ids still count toward that size.
        RequestBuilder builder = new RequestBuilder().field("id", ConditionOp.in, ids);
        builder.pageSize(ids.size()).pageNo(1);

        DataCollection<EntityInstance> dataCollection = businessFacade.findByCondition(entityClass, createFrom(builder.build()));
        return new DataCollection<>(dataCollection.getRowNum(),dataCollection.getRows()
                .stream().map(a -> a.getRecord().toMap(null))
                .collect(Collectors.toList()));
    }

    @UltramanLog(method = "findOne")
    public <T> T findOneById(final IEntityClass entityClass, Class<T> entityClazz, Long id) {

        // findOneMapById returns null when nothing is found, and fromOqsMap turns a null or empty
        // map into null, so a missing id yields null here.
        return fromOqsMap(entityClazz, findOneMapById(entityClass, id));
    }

    @UltramanLog(method = "findOne")
    public Map<String, Object> findOneMapById(final IEntityClass entityClass, Long id) {

        Optional<EntityInstance> instanceOptional = businessFacade.findOne(EntityId.of(entityClass, id));

        // A missing instance gives null, not an empty map.
        return instanceOptional.map(entityInstance -> entityInstance.getRecord().toMap(null)).orElse(null);
    }

    @UltramanLog(method = "findOneByKey")
    public <T> T findOneByKeys(final IEntityClass entityClass, Class<T> entityClazz, final Tuple2<String, Object>... keyValues) {

        // All key/value pairs form one EntityKey that should match at most a single record.
        Optional<EntityInstance> instanceOptional =  businessFacade.findOneByKey(EntityKey.of(entityClass, keyValues));

        return instanceOptional
                .map(entityInstance -> fromOqsMap(entityClazz, entityInstance.getRecord().toMap(null)))
                .orElse(null);
    }

    @UltramanLog(method = "findOneByKey")
    public Map<String, Object> findOneMapByKeys(final IEntityClass entityClass, final Tuple2<String, Object>... keyValues) {

        Optional<EntityInstance> instanceOptional =  businessFacade.findOneByKey(EntityKey.of(entityClass, keyValues));

        // As in findOneMapById, no match gives null.
        return instanceOptional.map(entityInstance -> entityInstance.getRecord().toMap(null)).orElse(null);
    }

    /**
     * Builds a model instance through its reflective fromOQSMap method; empty maps yield null.
     */
    private <T> T fromOqsMap(Class<T> entityClazz, Map<String, Object> map) {

        // The object returned by fromOQSMap is what is returned, not the new instance itself, so
        // that method must return the populated object; the model class also needs a no-argument
        // constructor for newInstance.
        return MapUtils.isEmpty(map) ? null :
                ReflectUtil.invoke(ReflectUtil.newInstance(entityClazz), "fromOQSMap", map);
    }

    /**
     * Converts a model through its reflective toOQSMap method; a null model yields an empty map.
     */
    private <T> Map<String, Object> toOqsMap(T model) {

        // A null model yields a new, writable map, so insert can add the extra values to it.
        return null == model ? new HashMap<>() : ReflectUtil.invoke(model, "toOQSMap");
    }

    /**
     * Resolves an entity class by its code; the result is the IEntityClass argument the other
     * methods expect.
     */
    public IEntityClass load(String entityCode) {

        return businessFacade.load(entityCode);
    }

    /**
     * Changes and returns the caller's own request: pageNo null and pageSize 20 becomes pageNo 1
     * with pageSize 20, and a null size becomes the configured default.
     */
    private ConditionQueryRequest defaultPageIfNull(ConditionQueryRequest request) {

        if (request.getPageNo() == null) {

            request.setPageNo(1);
        }

        if (request.getPageSize() == null) {

            request.setPageSize(ultramanStoreProperties.getDefaultPageSize());
        }

        return request;
    }

    private ExpQuery defaultPageIfNull(ExpQuery query) {

        // Only a missing range is replaced; a range the caller set is kept as it is, whatever its
        // values.
        if(null == query.getRange()) {

            query.setRange(new ExpRange(1, ultramanStoreProperties.getDefaultPageSize()));
        }

        return query;
    }

    /**
     * Spring injects both collaborators through this constructor, and the fields stay final after
     * it.
     */
    public UltramanDataStoreFacadeWrapper(BusinessFacade businessFacade, UltramanStoreProperties ultramanStoreProperties) {
        this.businessFacade = businessFacade;
        this.ultramanStoreProperties = ultramanStoreProperties;
    }
}
