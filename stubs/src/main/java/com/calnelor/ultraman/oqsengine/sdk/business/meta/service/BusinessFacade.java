package com.calnelor.ultraman.oqsengine.sdk.business.meta.service;

import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.tenant.security.core.domain.IAuthorizedUser;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityId;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityInstance;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityKey;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityRecord;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpQuery;
import com.calnelor.ultraman.oqsengine.sdk.query.dsl.ExpRange;
import com.calnelor.ultraman.oqsengine.sdk.vo.DataCollection;
import com.calnelor.ultraman.oqsengine.sdk.vo.dto.FieldCondition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the entity-store SDK's business facade: an in-memory store with one table per
 * entity code, ids from one sequence, conditions eq / ne / in (all must hold) and paging. While a
 * transaction of the current thread is open ({@link #begin()}), each written row's earlier state is
 * kept, and {@link #rollback()} puts it back. When a user is signed in on the calling thread
 * ({@link UserInfoHolder}), a created row gets its tenant, creating user and create time, and an
 * updated row its updating user and update time; without one a row keeps what its caller gave.
 */
public class BusinessFacade {

    private static final String ID = "id";

    private final Map<String, Map<Long, Map<String, Object>>> tables = new HashMap<>();
    private final AtomicLong sequence = new AtomicLong();
    /**
     * The open transaction of each thread: per entity code, the state of each written row before
     * its first write (null for a row that did not exist).
     */
    private final ThreadLocal<Map<String, Map<Long, Map<String, Object>>>> journal = new ThreadLocal<>();

    public IEntityClass load(String entityCode) {
        return () -> entityCode;
    }

    public synchronized Long create(IEntityClass entityClass, Map<String, Object> value) {
        Long id = sequence.incrementAndGet();
        Map<String, Object> row = new LinkedHashMap<>(value);
        IAuthorizedUser user = UserInfoHolder.get();
        if (user != null) {
            row.put("tenant_id", user.getTenantId());
            row.put("tenant_code", user.getTenantCode());
            row.put("create_user_id", user.getId());
            row.put("create_user_name", user.getUserName());
            row.put("create_time", System.currentTimeMillis());
        }
        row.put(ID, id);
        remember(entityClass, id);
        table(entityClass).put(id, row);
        return id;
    }

    public synchronized Integer createMulti(IEntityClass entityClass, List<Map<String, Object>> values) {
        values.forEach(value -> create(entityClass, value));
        return values.size();
    }

    public synchronized Integer updateById(EntityId entityId, Map<String, Object> value) {
        Map<String, Object> row = table(entityId.getEntityClass()).get(entityId.getId());
        if (row == null) {
            return 0;
        }
        remember(entityId.getEntityClass(), entityId.getId());
        value.forEach((k, v) -> {
            if (!ID.equals(k)) {
                row.put(k, v);
            }
        });
        IAuthorizedUser user = UserInfoHolder.get();
        if (user != null) {
            row.put("update_user_id", user.getId());
            row.put("update_user_name", user.getUserName());
            row.put("update_time", System.currentTimeMillis());
        }
        return 1;
    }

    public synchronized Integer updateMulti(IEntityClass entityClass, List<Map<String, Object>> values) {
        int rows = 0;
        for (Map<String, Object> value : values) {
            Long id = asLong(value.get(ID));
            rows += id == null ? 0 : updateById(EntityId.of(entityClass, id), value);
        }
        return rows;
    }

    public synchronized Integer updateByKey(EntityKey entityKey, Map<String, Object> value) {
        return findOneByKey(entityKey)
                .map(instance -> updateById(EntityId.of(entityKey.getEntityClass(),
                        asLong(instance.getRecord().toMap(null).get(ID))), value))
                .orElse(0);
    }

    /**
     * Every match of the query gets the values (not the id); the range is not applied.
     */
    public synchronized Integer updateByCondition(IEntityClass entityClass, Map<String, Object> value, ExpQuery query) {
        List<Map<String, Object>> rows = matches(entityClass, query);
        rows.forEach(row -> updateById(EntityId.of(entityClass, asLong(row.get(ID))), value));
        return rows.size();
    }

    public synchronized Integer deleteOne(EntityId entityId) {
        remember(entityId.getEntityClass(), entityId.getId());
        return table(entityId.getEntityClass()).remove(entityId.getId()) == null ? 0 : 1;
    }

    public synchronized Integer deleteMulti(List<EntityId> entityIds) {
        return entityIds.stream().mapToInt(this::deleteOne).sum();
    }

    public synchronized Integer deleteByKey(EntityKey entityKey) {
        return findOneByKey(entityKey)
                .map(instance -> deleteOne(EntityId.of(entityKey.getEntityClass(),
                        asLong(instance.getRecord().toMap(null).get(ID)))))
                .orElse(0);
    }

    public synchronized Integer deleteByCondition(IEntityClass entityClass, ExpQuery query) {
        return matches(entityClass, query).stream()
                .mapToInt(row -> deleteOne(EntityId.of(entityClass, asLong(row.get(ID))))).sum();
    }

    public synchronized Integer deleteByConditionByBatch(IEntityClass entityClass, ExpQuery query) {
        return deleteByCondition(entityClass, query);
    }

    public synchronized Long countAll(IEntityClass entityClass) {
        return (long) table(entityClass).size();
    }

    public synchronized Long count(IEntityClass entityClass, ExpQuery query) {
        return (long) matches(entityClass, query).size();
    }

    /**
     * Every match, the range is not applied.
     */
    public synchronized Iterator<EntityInstance> findAll(IEntityClass entityClass, ExpQuery query) {
        return instances(entityClass, matches(entityClass, query)).iterator();
    }

    /**
     * The matches of the query's range (every match without a range), with the total count.
     */
    public synchronized DataCollection<EntityInstance> findByCondition(IEntityClass entityClass, ExpQuery query) {
        List<Map<String, Object>> rows = matches(entityClass, query);
        List<Map<String, Object>> page = rows;
        ExpRange range = query.getRange();
        if (range != null) {
            page = rows.stream().skip((long) Math.max(range.getIndex() - 1, 0) * range.getSize())
                    .limit(range.getSize()).collect(Collectors.toList());
        }
        return new DataCollection<>(rows.size(), instances(entityClass, page));
    }

    public synchronized Optional<EntityInstance> findOne(EntityId entityId) {
        return Optional.ofNullable(table(entityId.getEntityClass()).get(entityId.getId()))
                .map(row -> new EntityInstance(entityId.getEntityClass(), new EntityRecord(row)));
    }

    public synchronized Optional<EntityInstance> findOneByKey(EntityKey entityKey) {
        return table(entityKey.getEntityClass()).values().stream()
                .filter(row -> entityKey.getKeyValues().stream().allMatch(kv -> same(row.get(kv._1), kv._2)))
                .findFirst()
                .map(row -> new EntityInstance(entityKey.getEntityClass(), new EntityRecord(row)));
    }

    /**
     * Opens a transaction for the current thread.
     *
     * @return false when the thread already has one: the caller then joins it and neither commits
     * nor rolls back
     */
    public synchronized boolean begin() {
        if (journal.get() != null) {
            return false;
        }
        journal.set(new HashMap<>());
        return true;
    }

    /**
     * Keeps the writes of the current thread's transaction and closes it.
     */
    public synchronized void commit() {
        journal.remove();
    }

    /**
     * Puts every row the current thread's transaction wrote back to its state before the
     * transaction, and closes it.
     */
    public synchronized void rollback() {
        Map<String, Map<Long, Map<String, Object>>> undo = journal.get();
        journal.remove();
        if (undo == null) {
            return;
        }
        undo.forEach((code, rows) -> {
            Map<Long, Map<String, Object>> table = tables.get(code);
            rows.forEach((id, row) -> {
                if (row == null) {
                    table.remove(id);
                } else {
                    table.put(id, row);
                }
            });
            // rows keep the order of their ids, as they were created
            Map<Long, Map<String, Object>> ordered = new TreeMap<>(table);
            table.clear();
            table.putAll(ordered);
        });
    }

    private void remember(IEntityClass entityClass, Long id) {
        Map<String, Map<Long, Map<String, Object>>> undo = journal.get();
        if (undo == null) {
            return;
        }
        Map<Long, Map<String, Object>> rows = undo.computeIfAbsent(entityClass.code(), code -> new HashMap<>());
        if (!rows.containsKey(id)) {
            Map<String, Object> row = table(entityClass).get(id);
            rows.put(id, row == null ? null : new LinkedHashMap<>(row));
        }
    }

    private Map<Long, Map<String, Object>> table(IEntityClass entityClass) {
        return tables.computeIfAbsent(entityClass.code(), code -> new LinkedHashMap<>());
    }

    private List<Map<String, Object>> matches(IEntityClass entityClass, ExpQuery query) {
        Predicate<Map<String, Object>> all = row -> true;
        for (FieldCondition condition : query.getConditions()) {
            all = all.and(row -> matches(row.get(condition.getCode()), condition));
        }
        return table(entityClass).values().stream().filter(all).collect(Collectors.toList());
    }

    private static boolean matches(Object fieldValue, FieldCondition condition) {
        Object[] values = condition.getValues() == null ? new Object[0] : condition.getValues();
        switch (condition.getOperation()) {
            case eq:
                return values.length > 0 && same(fieldValue, values[0]);
            case ne:
                return values.length > 0 && !same(fieldValue, values[0]);
            case in:
                return Arrays.stream(values).anyMatch(v -> same(fieldValue, v));
            default:
                throw new IllegalArgumentException("unsupported condition " + condition.getOperation());
        }
    }

    /**
     * Numbers compare by value, other values by their text, so 1, 1L and "1" are the same value.
     */
    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static Long asLong(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    private static List<EntityInstance> instances(IEntityClass entityClass, List<Map<String, Object>> rows) {
        List<EntityInstance> instances = new ArrayList<>();
        rows.forEach(row -> instances.add(new EntityInstance(entityClass, new EntityRecord(row))));
        return instances;
    }
}
