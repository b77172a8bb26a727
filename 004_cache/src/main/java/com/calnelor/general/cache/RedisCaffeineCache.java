package com.calnelor.general.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.calnelor.general.cache.configuration.properties.CacheProperties;
import com.calnelor.general.cache.configuration.properties.CaffeineInfo;
import com.calnelor.general.cache.configuration.properties.RedissonProperties;
import com.calnelor.general.cache.contants.ConfigConstants;
import com.calnelor.general.cache.listener.CacheMessage;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.ListUtils;
import org.redisson.api.RBatch;
import org.redisson.api.RMapCache;
import org.redisson.api.RMapCacheAsync;
import org.redisson.api.RObject;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.support.AbstractValueAdaptingCache;

/**
 * Two-level Spring cache: a local Caffeine cache in front of an optional Redis map named after the
 * cache. Reads fill Caffeine from Redis, writes go to Redis and then Caffeine, and evict and clear
 * publish a topic message so other nodes can drop their local copies.
 */
public class RedisCaffeineCache extends AbstractValueAdaptingCache {

    private static final Logger log = LoggerFactory.getLogger(RedisCaffeineCache.class);

    private String cacheName;

    private RedissonClient redissonClient;

    private Cache<Object, Object> caffeineCache;

    private CacheProperties cacheProperties;

    private RedissonProperties redissonProperties;

    private final ReentrantLock lock = new ReentrantLock();

    public RedisCaffeineCache(String cacheName,
                              RedissonClient redissonClient,
                              Cache<Object, Object> caffeineCache,
                              CacheProperties cacheProperties,
                              RedissonProperties redissonProperties) {
        super(cacheProperties.isAllowNullValues());
        this.cacheName = cacheName;
        this.redissonClient = redissonClient;
        this.caffeineCache = caffeineCache;
        this.cacheProperties = cacheProperties;
        this.redissonProperties = redissonProperties;
    }

    @Override
    public String getName() {
        return this.cacheName;
    }

    /**
     * 重写返回本身的对象
     */
    @Override
    public Object getNativeCache() {
        return this;
    }

    /**
     * Redis keys are prefixed with ConfigConstants.ENV, plus the app id when redissonProperties is
     * present. For example, with app id "a" and key 7 the Redis key is ENV:a:7, while Caffeine
     * keeps the raw key 7.
     */
    private String renameKey(Object cacheKey) {
        if (null == redissonProperties) {
            return String.format("%s:%s", ConfigConstants.ENV, cacheKey);
        }
        return String.format("%s:%s:%s", ConfigConstants.ENV, redissonProperties.getAppId(), cacheKey);
    }

    /**
     * redis能够启用,需要同时满足2个条件: <br>
     * 1. redis开关为开启状态 <br>
     * 2. redisson客户端创建成功，意味着在cache功能启用之前，必须有一个redis的客户端创建 <br>
     */
    private boolean enableRedis() {
        if (cacheProperties.isEnableRedis() && null != redissonClient) {
            return true;
        }
        return false;
    }

    /**
     * A Caffeine hit returns at once. On a miss, a Redis hit is copied into Caffeine. A stored
     * null-holder counts as a hit, so a cached null is never looked up in Redis again.
     */
    @Override
    protected Object lookup(Object key) {
        // 从caffeine中查询数据
        Object value = caffeineCache.getIfPresent(key);
        if (Objects.nonNull(value)) {
            log.info("get data from caffeine,key:{}", key);
            return value;
        }

        if (enableRedis()) {
            // 从redis中查询数据
            value = redissonClient.getMapCache(cacheName).get(renameKey(key));
            if (Objects.nonNull(value)) {
                log.info("get data from redis");
                caffeineCache.put(key, value);
            }
        }
        return value;
    }


    /**
     * A null value, when allowed, is stored only in Caffeine as the null-holder from toStoreValue.
     * Redis only ever receives non-null values.
     */
    @Override
    public void put(Object key, Object value) {
        if (!isAllowNullValues() && Objects.isNull(value)) {
            log.error("the value NULL will not be cached");
            return;
        }
        if (Objects.isNull(value)) {
            caffeineCache.put(key, toStoreValue(value));
            return;
        }
        saveRedis(key, value);
        caffeineCache.put(key, value);
    }

    /**
     * The Redis entry TTL comes from the specialCache entry whose cacheName matches, else
     * defaultCache. A matching entry with no expireAfterWriteSeconds would fail on unboxing.
     */
    private void saveRedis(Object key, Object value) {
        // 检查redis是否为可用状态
        if (!enableRedis()) {
            log.info("redis cache enable status {} or redissonClient is empty", cacheProperties.isEnableRedis());
            return;
        }

        // 在redis中设置缓存数据
        List<CaffeineInfo> specialCacheList = cacheProperties.getSpecialCache();

        // 设置缓存时间，未单独配置时使用默认配置
        CaffeineInfo caffeineInfo = ListUtils.emptyIfNull(specialCacheList).stream()
                .filter(r -> cacheName.equals(r.getCacheName()))
                .findFirst()
                .orElse(cacheProperties.getDefaultCache());
        RMapCache mapCache = redissonClient.getMapCache(cacheName);
        // redis中不存在该缓存时通过批处理写入
        // When the map does not exist yet, the first entry is written through a one-command batch;
        // otherwise it goes straight to the existing map. Both paths apply the same TTL.
        if (!mapCache.isExists()) {
            RBatch batch = redissonClient.createBatch();
            RMapCacheAsync rMapCacheAsync = batch.getMapCache(cacheName);
            rMapCacheAsync.putAsync(renameKey(key), value, caffeineInfo.getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
            batch.execute();
        } else {
            mapCache.put(renameKey(key), value, caffeineInfo.getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
        }
    }

    /**
     * The instance-wide lock makes concurrent misses run valueLoader one at a time, across all
     * keys, on this node only. A cached null is returned as null. Any exception from lookup, the
     * loader or put is logged and rethrown as a ValueRetrievalException.
     */
    @Override
    public <T> T get(Object key, Callable<T> valueLoader) {
        lock.lock();
        try {
            // 查询数据
            Object obj = lookup(key);
            if (Objects.nonNull(obj)) {
                return (T) fromStoreValue(obj);
            }

            // 从自定义方法中获取数据
            obj = valueLoader.call();
            put(key, obj);
            return (T) obj;
        } catch (Exception e) {
            log.error("get cache key", e);
            throw new ValueRetrievalException(key, valueLoader, e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * An existing value, a cached null included, is kept and returned in its wrapper; otherwise the
     * value is stored like put and null is returned.
     */
    @Override
    public ValueWrapper putIfAbsent(Object key, Object value) {
        Object existing = lookup(key);
        if (Objects.nonNull(existing)) {
            return toValueWrapper(existing);
        }
        if (!isAllowNullValues() && Objects.isNull(value)) {
            log.error("the value NULL will not be cached");
            return null;
        }
        if (Objects.isNull(value)) {
            caffeineCache.put(key, toStoreValue(value));
            return null;
        }
        saveRedis(key, value);
        caffeineCache.put(key, value);
        return null;
    }

    /**
     * triggerFromRemote is true when the call comes from a received topic message. Publishing only
     * when it is false stops nodes from re-broadcasting each other's evictions. Both the prefixed
     * and the raw key are removed from Redis when it held the key. The message is sent either way,
     * since a cached null lives only in the Caffeine caches of the nodes.
     */
    public void evict(Object key, boolean triggerFromRemote) {
        // 先清除redis中缓存数据，然后清除caffeine中的缓存
        if (enableRedis()) {
            RMapCache mapCache = redissonClient.getMapCache(cacheName);
            // Scans every key of the Redis map, so the cost grows with the size of the map.
            boolean isExists = mapCache.keySet().stream().anyMatch(x -> renameKey(key).equals(x) || key.equals(x));
            if (isExists) {
                mapCache.remove(renameKey(key));
                mapCache.remove(key);
            }
            if (!triggerFromRemote) {
                log.info("evict cache trigger from remote,key:{}", key);
                redissonClient.getTopic(renameKey("general:tool:cache:redis:caffeine:topic"))
                        .publish(new CacheMessage(cacheName, key));
            }
        }
        caffeineCache.invalidate(key);
    }

    /**
     * Deletes the whole Redis map for this cache, then empties the local Caffeine cache. The
     * message is published whether or not the map existed, as cached nulls live only in Caffeine.
     */
    public void clear(boolean triggerFromRemote) {
        if (enableRedis()) {
            RMapCache mapCache = redissonClient.getMapCache(cacheName);
            if (mapCache.isExists()) {
                Optional.ofNullable(mapCache).ifPresent(RObject::delete);
            }
            if (!triggerFromRemote) {
                log.info("clear cache trigger from remote");
                redissonClient.getTopic(renameKey("general:tool:cache:redis:caffeine:topic"))
                        .publish(new CacheMessage(cacheName));
            }
        }
        caffeineCache.invalidateAll();
    }

    @Override
    public void evict(Object key) {
        evict(key, false);
    }

    @Override
    public void clear() {
        clear(false);
    }
}
