/*
 * Handles cache-change messages from a Redisson topic by acting on the named RedisCaffeineCache
 * from the injected manager. Messages stamped with this process's SYSTEM_ID are ignored. A null or
 * empty key clears the cache, and any other key is evicted; both calls pass true. Exceptions are
 * logged and never leave onMessage.
 */
package com.calnelor.general.cache.listener;

import com.calnelor.general.cache.RedisCaffeineCache;
import com.calnelor.general.cache.RedisCaffeineCacheManager;
import com.calnelor.general.cache.configuration.properties.CacheProperties;

import org.redisson.api.listener.MessageListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class CacheMessageListener implements MessageListener<CacheMessage> {

    private static final Logger log = LoggerFactory.getLogger(CacheMessageListener.class);

    private RedisCaffeineCacheManager redisCaffeineCacheManager;

    public CacheMessageListener(RedisCaffeineCacheManager redisCaffeineCacheManager){
        this.redisCaffeineCacheManager = redisCaffeineCacheManager;
    }

    @Override
    public void onMessage(CharSequence channel, CacheMessage cacheMessage) {
        log.info("onMessage # receive a redis message, channel: " + channel);
        try {
            // Ignoring messages stamped with this process's own id stops a publisher from
            // re-handling its own broadcast.
            if (CacheProperties.SYSTEM_ID.equals(cacheMessage.getSystemId())) {
                log.info("onMessage # receive native message {}, not handle", cacheMessage.getSystemId(), cacheMessage.getCacheKey());
                return;
            }

            // A ClassCastException from this cast is caught and logged by the handler below.
            RedisCaffeineCache cache = (RedisCaffeineCache) redisCaffeineCacheManager.getCache(cacheMessage.getCacheName());
            // isEmpty is true for null or "", so a CacheMessage built with only a namespace takes
            // this clear-all branch.
            if (StringUtils.isEmpty(cacheMessage.getCacheKey())) {
                cache.clear(true);
                log.info("onMessage # clear local cache {}", cacheMessage.getCacheName());
                return;
            }
            cache.evict(cacheMessage.getCacheKey(), true);
            log.info("onMessage # evict local cache {}, the key is {}", cacheMessage.getCacheName(), cacheMessage.getCacheKey());

        } catch (Exception e) {
            // The failure is logged but not rethrown, so the caller never sees it.
            log.error("onMessage error: # " + e.getMessage(), e);
        }
    }
}
