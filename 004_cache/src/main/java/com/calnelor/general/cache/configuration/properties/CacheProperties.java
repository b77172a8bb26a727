/*
 * Binds settings under the xforce.gen-tool.cache prefix into a Lombok bean that sets null caching,
 * Redis use, and default or per-cache expiry.
 */
package com.calnelor.general.cache.configuration.properties;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 缓存配置
 */
@ConfigurationProperties(prefix = "xforce.gen-tool.cache")
@Data
public class CacheProperties {
    /**
     * Generated once at class load, so each running process gets its own value.
     */
    public static final String SYSTEM_ID = UUID.randomUUID().toString();
    /**
     * 是否允许缓存null值，默认开启
     */
    private boolean allowNullValues = true;

    /**
     * Applies when no specialCache entry matches; five minutes gives a 300-second Redis TTL.
     */
    private CaffeineInfo defaultCache = CaffeineInfo.builder()
            .initialCapacity(5)
            .maximumSize(100)
            .expireAfterWriteSeconds(TimeUnit.MINUTES.toSeconds(5))
            .build();

    /**
     * The first entry whose cacheName matches wins; null counts as empty.
     */
    private List<CaffeineInfo> specialCache;

    /**
     * 是否启用分布式缓存
     */
    private boolean enableRedis;
}
