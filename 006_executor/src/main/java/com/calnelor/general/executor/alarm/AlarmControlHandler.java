/*
 * Limits executor alarms so that each pair of executor name and alarm type fires once per
 * interval. initCacheAndLock must run first for a pair: it stores a Caffeine cache whose entries
 * expire the given number of seconds after being written. isSendAlarm then tries to insert the
 * pair's key into that cache and reports whether this was the first insert since the last entry
 * expired.
 */
package com.calnelor.general.executor.alarm;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

/**
 * 线程池告警控制: 同一线程池同一告警类型在告警间隔内只告警一次
 */
@Component("executorAlarmControlHandler")
public class AlarmControlHandler {
    /**
     * 告警缓存Map<线程池名称+告警类型, <线程池名称+告警类型, 告警类型>>
     */
    private final Map<String, Cache<String, NotifyType>> alarmControlCacheMap = new ConcurrentHashMap<>();

    /**
     * 判断是否需要告警
     *
     * @param executorName 线程池名称
     * @param notifyType   告警类型
     * @return 是否告警
     */
    public boolean isSendAlarm(String executorName, NotifyType notifyType) {
        String key = buildKey(executorName, notifyType);
        Cache<String, NotifyType> cache = alarmControlCacheMap.get(key);
        // A pair that was never initialized returns false, so no alarm is sent for it.
        if (cache == null) {
            return false;
        }
        // 原子地放入: 间隔内只有第一次放入成功
        return cache.asMap().putIfAbsent(key, notifyType) == null;
    }

    /**
     * 初始化告警缓存
     *
     * @param executorName    线程池名称
     * @param notifyType      告警类型
     * @param intervalSeconds 告警间隔
     */
    public void initCacheAndLock(String executorName, NotifyType notifyType, int intervalSeconds) {
        String key = buildKey(executorName, notifyType);
        // Calling this again for the same pair replaces the cache, which drops any suppression
        // window that is still running.
        Cache<String, NotifyType> cache = Caffeine.newBuilder().expireAfterWrite(intervalSeconds, TimeUnit.SECONDS).build();
        alarmControlCacheMap.put(key, cache);
    }

    private String buildKey(String executorName, NotifyType notifyType) {
        return executorName + "+" + notifyType.name();
    }
}
