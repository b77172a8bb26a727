/*
 * Keeps two process-wide registries keyed by thread pool name: one maps names to executors and the
 * other maps names to plugin support objects. Both are static ConcurrentHashMaps, so registrations
 * and lookups from any thread share one view. Registering a name again replaces the earlier entry.
 * A missing executor is an error, while missing plugin support is an ordinary empty result.
 */
package com.calnelor.general.executor;

import com.calnelor.general.executor.plugin.ThreadPoolPluginSupport;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicThreadPoolManager {
    private static final Logger log = LoggerFactory.getLogger(DynamicThreadPoolManager.class);

    /**
     * Holds at most one executor per name, and the last register call wins; ConcurrentHashMap
     * rejects null keys and values with NullPointerException.
     */
    private static final Map<String/* thread pool name*/, MyThreadPoolExecutor> threadPoolExecutors = new ConcurrentHashMap<>();

    /**
     * Separate from the executor map, so a pool may have plugin support registered or not,
     * independently of the executor.
     */
    private static final Map<String, ThreadPoolPluginSupport> threadPoolPluginSupports = new ConcurrentHashMap<>();

    /**
     * 通过线程池名称获取线程池实例
     *
     * @param executorName 线程池名称
     * @return current thread pool instance
     */
    public static MyThreadPoolExecutor getMyThreadPoolExecutor(final String executorName) {
        // A null name makes ConcurrentHashMap.get throw NullPointerException before this check
        // runs.
        final MyThreadPoolExecutor myThreadPoolExecutor = threadPoolExecutors.get(executorName);
        if (Objects.isNull(myThreadPoolExecutor)) {
            // Logs before throwing, so a failed lookup is recorded even if the caller swallows the
            // exception.
            log.error("can't find  executor,name:{}", executorName);
            throw new IllegalArgumentException("can't find  executor,name:" + executorName);
        }
        return myThreadPoolExecutor;
    }

    /**
     * 获取当前线程池的插件支持类
     *
     * @param executorName executor name
     * @return ThreadPoolPluginSupport
     */
    public static Optional<ThreadPoolPluginSupport> threadPoolPluginSupport(final String executorName) {
        // Absence is normal here: callers such as the monitor use ifPresent and skip plugin-based
        // details.
        return Optional.ofNullable(threadPoolPluginSupports.get(executorName));
    }

    /**
     * 注册线程池实例到 manager
     *
     * @param executorName       线程池名称
     * @param threadPoolExecutor 线程池实例
     */
    public static void register(final String executorName, final MyThreadPoolExecutor threadPoolExecutor) {
        threadPoolExecutors.put(executorName, threadPoolExecutor);
    }

    /**
     * 注册插件支持类
     *
     * @param executorName          线程池名称
     * @param threadPoolPluginSupport plugin support
     */
    public static void register(final String executorName, final ThreadPoolPluginSupport threadPoolPluginSupport) {
        threadPoolPluginSupports.put(executorName, threadPoolPluginSupport);
    }
}
