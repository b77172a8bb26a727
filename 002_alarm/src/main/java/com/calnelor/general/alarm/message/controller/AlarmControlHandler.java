/*
 * Decides whether an alarm is actually sent, throttling repeats of the same key per notifyId. At
 * construction and on each AlarmPropertyChangedEvent, every notifyId gets its own Caffeine cache,
 * whose entries expire intervalSeconds after their last write, and its own ReentrantLock. The
 * public overloads first check the enabled flag, and for exceptions the exclusion lists. The
 * three-argument isSendAlarm then counts occurrences of the key under that notifyId's lock and
 * returns a tuple of the send decision and the current count.
 */
package com.calnelor.general.alarm.message.controller;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.calnelor.general.alarm.configuration.AlarmProperties;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.configuration.refresh.AlarmPropertyChangedEvent;
import com.calnelor.general.alarm.message.handler.ding.ExceptionAlarmContent;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * 告警控制
 */
@Component
public class AlarmControlHandler {
    /**
     * 告警锁
     */
    private final Map<String, ReentrantLock> alarmControllerLock = new HashMap<>();
    /**
     * 告警缓存Map<告警notifyId, <唯一键, 已触发次数>>
     */
    private final Map<String, Cache<String, Integer>> alarmControlCacheMap = new ConcurrentHashMap<>();

    public AlarmControlHandler(AlarmProperties alarmProperties) {
        this.initCacheAndLock(alarmProperties);
    }

    /**
     * 告警配置变化后重新初始化告警缓存和锁
     */
    @EventListener
    public void onAlarmPropertyChanged(AlarmPropertyChangedEvent event) {
        // Each notifyId gets a brand-new cache, so counts recorded before the change are
        // discarded.
        this.initCacheAndLock(event.getAlarmProperties());
    }

    /**
     * 为每个配置了 notifyId 的通知初始化告警缓存和锁
     */
    private void initCacheAndLock(AlarmProperties alarmProperties) {
        // Configs with a null notifyId, the default included when it has none, get no cache, so
        // isSendAlarm later answers false for them.
        alarmProperties.getAllNotifyProperties().stream()
                .filter(notifyProperties -> notifyProperties.getNotifyId() != null)
                .forEach(notifyProperties -> this.initCacheAndLock(notifyProperties.getNotifyId(), notifyProperties.getIntervalSeconds()));
    }

    /**
     * 判断是否需要告警
     *
     * @param notifyKey        通知key
     * @param notifyProperties 告警配置
     * @return 是否告警
     */
    public Tuple2<Boolean, Integer> isSendAlarm(String notifyKey, NotifyProperties notifyProperties) {
        // A disabled config returns (false, 0) without touching the counter.
        if (notifyProperties.isEnabled()) {
            return this.isSendAlarm(notifyProperties.getNotifyId(), notifyKey, notifyProperties);
        }
        return Tuple.of(false, 0);
    }

    /**
     * 判断是否需要告警
     *
     * @param exceptionAlarmContent 异常
     * @param notifyProperties      告警配置
     * @return 是否告警
     */
    public Tuple2<Boolean, Integer> isSendAlarm(ExceptionAlarmContent exceptionAlarmContent, NotifyProperties notifyProperties) {
        // The exception must pass both exclusion lists before it counts toward throttling; the uid
        // is the key being counted.
        if (notifyProperties.isEnabled() && isAlarm(exceptionAlarmContent.getException(), notifyProperties)) {
            return this.isSendAlarm(notifyProperties.getNotifyId(), exceptionAlarmContent.getUid(), notifyProperties);
        }
        return Tuple.of(false, 0);
    }

    private boolean isAlarm(Throwable exception, NotifyProperties notifyProperties) {
        // Only an exact, case-insensitive match on the fully qualified class name excludes an
        // exception, so subclasses of a listed type still alarm; getException() must be non-null.
        if (ListUtils.emptyIfNull(notifyProperties.getException().getExcludeExceptions())
                .stream()
                .anyMatch(p -> StringUtils.equalsIgnoreCase(exception.getClass().getName(), p))) {
            return false;
        } else {
            // The whole message must equal an entry, ignoring case; a null message matches only a
            // null entry.
            return !ListUtils.emptyIfNull(notifyProperties.getException().getExcludeExceptionMessages())
                    .stream()
                    .anyMatch(p -> StringUtils.equalsIgnoreCase(exception.getMessage(), p));
        }

    }

    /**
     * 判断是否需要告警
     *
     * @param notifyId         告警Id
     * @param notifyKey        通知key
     * @param notifyProperties 告警配置
     * @return 是否告警
     */
    public Tuple2<Boolean, Integer> isSendAlarm(String notifyId, String notifyKey, NotifyProperties notifyProperties) {
        // A notifyId that was never initialised has no cache and never sends.
        Cache<String, Integer> cache = this.alarmControlCacheMap.get(notifyId);
        if (cache == null) {
            return Tuple.of(false, 0);
        }

        // Holding the notifyId's lock makes the read-increment-write of the count atomic across
        // threads sharing that notifyId.
        ReentrantLock lock = alarmControllerLock.get(notifyId);
        lock.lock();
        try {
            //防止其它线程已经添加
            Integer count = cache.getIfPresent(notifyKey);
            // No entry means the key is new within the interval, so the first occurrence always
            // sends with count 1.
            if (count == null) {
                //第一次
                count = 1;
                cache.put(notifyKey, count);
                return Tuple.of(true, count);
            } else {
                // A repeat within the interval is counted; with sample 3, the counts 3 and 6 send
                // an alarm.
                count = count + 1;
                // Every put restarts the expire-after-write timer, so the interval runs from the
                // latest occurrence; a key that recurs more often than intervalSeconds keeps
                // counting. With sample 0, only the first occurrence sends.
                cache.put(notifyKey, count);
                if (notifyProperties.getSample() != 0 && count % notifyProperties.getSample() == 0) {
                    return Tuple.of(true, count);
                } else {
                    return Tuple.of(false, count);
                }
            }
        } finally {
            // Unlocking in finally releases the lock on every return path, including the early
            // returns above.
            lock.unlock();
        }
    }

    /**
     * 初始化告警缓存和锁
     *
     * @param notifyId        通知ID
     * @param intervalSeconds 通知间隔
     */
    public void initCacheAndLock(String notifyId, Integer intervalSeconds) {
        // intervalSeconds is unboxed here, so a null interval throws NullPointerException.
        Cache<String, Integer> cache = Caffeine.newBuilder().expireAfterWrite(intervalSeconds, TimeUnit.SECONDS).build();
        // Replaces any earlier cache and lock registered under the same notifyId.
        alarmControlCacheMap.put(notifyId, cache);
        alarmControllerLock.put(notifyId, new ReentrantLock());
    }
}
