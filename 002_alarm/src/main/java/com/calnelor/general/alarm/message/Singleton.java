/*
 * Keeps one shared instance per string key for the whole JVM, created lazily on first request.
 */
package com.calnelor.general.alarm.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 按 key 缓存的单例对象
 */
public class Singleton {

    private static final Map<String, Object> POOL = new ConcurrentHashMap<>();

    /**
     * 取 key 对应的对象，没有时由 supplier 创建一次
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> supplier) {
        // computeIfAbsent runs the supplier at most once per key, even under concurrent calls. If
        // it returns null, nothing is stored.
        return (T) POOL.computeIfAbsent(key, k -> supplier.get());
    }
}
