/*
 * Carries a cache-change notice between processes, and Serializable lets it be sent over a
 * messaging channel. Each constructor stamps the message with this process's SYSTEM_ID so
 * receivers can recognise and skip their own broadcasts. Lombok's @Data generates the accessors.
 */
package com.calnelor.general.cache.listener;

import com.calnelor.general.cache.configuration.properties.CacheProperties;
import lombok.Data;

import java.io.Serializable;

@Data
public class CacheMessage implements Serializable {

    /**
     * 系统id
     */
    private String systemId;

    /**
     * 缓存名称
     */
    private String cacheName;

    /**
     * 缓存key
     */
    private Object cacheKey;

    /**
     * 缓存value
     */
    private Object cacheValue;

    /**
     * With no key, the listener's empty-key check treats the message as a clear of the whole named
     * cache.
     */
    public CacheMessage(String namespace) {
        this.systemId = CacheProperties.SYSTEM_ID;
        this.cacheName = namespace;
    }

    public CacheMessage(String namespace, Object key) {
        this.systemId = CacheProperties.SYSTEM_ID;
        this.cacheName = namespace;
        this.cacheKey = key;
    }

    public CacheMessage(String namespace, Object key, Object value) {
        this.systemId = CacheProperties.SYSTEM_ID;
        this.cacheName = namespace;
        this.cacheKey = key;
        this.cacheValue = value;
    }

}
