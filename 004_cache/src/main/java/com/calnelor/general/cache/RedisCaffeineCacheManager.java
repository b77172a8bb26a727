/*
 * Builds a two-level Spring cache for each cache name on demand, pairing the Redisson client with
 * a local Caffeine cache made just for that name. getCache creates the cache the first time a name
 * is asked for, and later calls get the same instance from the shared concurrent map. A name's
 * local limits come from a matching specialCache entry, or else from the default entry.
 */
package com.calnelor.general.cache;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.calnelor.general.cache.configuration.properties.CacheProperties;
import com.calnelor.general.cache.configuration.properties.CaffeineInfo;
import com.calnelor.general.cache.configuration.properties.RedissonProperties;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.ListUtils;
import org.redisson.api.RedissonClient;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class RedisCaffeineCacheManager implements CacheManager {

    /**
     * Holds only the caches that getCache has created, since nothing is registered up front.
     */
    Map<String, Cache> cacheMap = new ConcurrentHashMap<String, Cache>();

    private CacheProperties cacheProperties;

    private RedissonClient redissonClient;

    private RedissonProperties redissonProperties;

    public RedisCaffeineCacheManager(CacheProperties cacheProperties, RedissonClient redissonClient,
                                     RedissonProperties redissonProperties) {
        this.cacheProperties = cacheProperties;
        this.redissonClient = redissonClient;
        this.redissonProperties = redissonProperties;
    }

    @Override
    public Cache getCache(String cacheName) {
        // computeIfAbsent runs the factory at most once per name, so concurrent first calls for
        // the same name share one instance.
        return cacheMap.computeIfAbsent(cacheName,
                key -> new RedisCaffeineCache(key, redissonClient, createCaffeineCache(key), cacheProperties,
                        redissonProperties));
    }

    @Override
    public Collection<String> getCacheNames() {
        // Returns the map's live key view, so names created later show up in it.
        return cacheMap.keySet();
    }

    private com.github.benmanes.caffeine.cache.Cache createCaffeineCache(String cacheName) {
        Caffeine<Object, Object> caffeineBuilder = Caffeine.newBuilder();
        List<CaffeineInfo> specialCacheList = this.cacheProperties.getSpecialCache();
        // The first entry whose cacheName equals the requested name wins, and a null list counts
        // as empty. For example, a "user" entry with 60 seconds gives getCache("user") a 60-second
        // expiry, while "order" falls back to the default entry.
        CaffeineInfo caffeineInfo = ListUtils.emptyIfNull(specialCacheList).stream().filter(r -> cacheName.equals(r.getCacheName())).findFirst().orElse(this.cacheProperties.getDefaultCache());
        caffeineBuilder.expireAfterWrite(caffeineInfo.getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
        caffeineBuilder.initialCapacity(caffeineInfo.getInitialCapacity());
        caffeineBuilder.maximumSize(caffeineInfo.getMaximumSize());
        return caffeineBuilder.build();
    }

}
