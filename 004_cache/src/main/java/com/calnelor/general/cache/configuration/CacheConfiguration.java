/*
 * Wires the cache layer into Spring by registering the primary RedisCaffeineCacheManager,
 * optionally subscribing a listener that holds that manager to a Redisson topic, and installing an
 * error handler that turns cache failures into log lines. The subscription bean receives the
 * manager bean itself. Messages arriving on the topic therefore reach the same caches the
 * application uses.
 */
package com.calnelor.general.cache.configuration;

import com.calnelor.general.cache.RedisCaffeineCacheManager;
import com.calnelor.general.cache.configuration.properties.CacheProperties;
import com.calnelor.general.cache.configuration.properties.RedissonProperties;
import com.calnelor.general.cache.contants.ConfigConstants;
import com.calnelor.general.cache.listener.CacheMessage;
import com.calnelor.general.cache.listener.CacheMessageListener;

import org.redisson.api.RTopic;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.interceptor.CacheErrorHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

@EnableCaching
@EnableConfigurationProperties({ CacheProperties.class })
public class CacheConfiguration extends CachingConfigurerSupport {

    private static final Logger log = LoggerFactory.getLogger(CacheConfiguration.class);

    @Primary
    @Bean
    public CacheManager redisCaffeineCacheManager(CacheProperties cacheProperties, @Autowired(required = false) RedissonClient redissonClient,
                                                  @Autowired(required = false) RedissonProperties redissonProperties) {
        return new RedisCaffeineCacheManager(cacheProperties, redissonClient, redissonProperties);
    }

    // The subscription exists only when xforce.gen-tool.redis.enable is "true"; otherwise no
    // messages from other nodes are applied.
    @ConditionalOnProperty(prefix = ConfigConstants.REDIS_PREFIX_KEY, name = ConfigConstants.ENABLE_KEY,
                           havingValue = "true" )
    @Bean
    public RTopic saveSubscribe(RedisCaffeineCacheManager redisCaffeineCacheManager, RedissonClient redissonClient,
                                RedissonProperties redissonProperties) {
        // The topic name joins ENV, the app id and a fixed suffix with colons, so only nodes with
        // the same environment and app id share messages.
        RTopic rTopic = redissonClient.getTopic(
                String.format("%s:%s:%s", ConfigConstants.ENV, redissonProperties.getAppId(), "general:tool:cache:redis:caffeine:topic"));

        CacheMessageListener messageListener = new CacheMessageListener(redisCaffeineCacheManager);
        // The listener is attached before the topic is returned as a bean, so it is active as soon
        // as the bean exists.
        rTopic.addListener(CacheMessage.class, messageListener);
        return rTopic;
    }

    /**
     * 异常处理，当Redis发生异常时，打印日志，但是程序正常走
     */
    @Bean
    @Override
    public CacheErrorHandler errorHandler() {
        return new CacheErrorHandler() {
            @Override
            public void handleCacheGetError(RuntimeException e, Cache cache, Object key) {
                // Each handler only logs and returns, so the failing cache operation is swallowed
                // and the cached method still runs normally. The exception is passed as the last
                // argument, which makes SLF4J print its stack trace.
                log.error("handleCacheGetError, cache:{}, key:{}", cache.getName(), key, e);
            }

            @Override
            public void handleCachePutError(RuntimeException e, Cache cache, Object key, Object value) {
                // The value being stored is not logged, only the cache name and the key.
                log.error("handleCachePutError, cache:{}, key:{}", cache.getName(), key, e);
            }

            @Override
            public void handleCacheEvictError(RuntimeException e, Cache cache, Object key) {
                log.error("handleCacheEvictError, cache:{}, key:{}", cache.getName(), key, e);
            }

            @Override
            public void handleCacheClearError(RuntimeException e, Cache cache) {
                // A clear has no key, so only the cache name is logged.
                log.error("handleCacheClearError, cache:{}", cache.getName(), e);
            }
        };
    }
}
