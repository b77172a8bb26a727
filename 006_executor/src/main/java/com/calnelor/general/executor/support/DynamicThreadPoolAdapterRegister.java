/*
 * Keeps a process-wide map of third-party pool settings, keyed by mark and name joined with a
 * hyphen. As an ApplicationRunner it copies the configured adapter executors into the map once the
 * application has started. Other code reads or adds entries through the static methods, so a
 * configured entry replaces an earlier one that has the same key.
 */
package com.calnelor.general.executor.support;

import com.calnelor.general.executor.thread.configuration.AdapterThreadPoolProperties;
import com.calnelor.general.executor.thread.configuration.DynamicThreadPoolProperties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;

@AllArgsConstructor
public class DynamicThreadPoolAdapterRegister implements ApplicationRunner {

    private final DynamicThreadPoolProperties dynamicThreadPoolProperties;

    public static final Map<String,AdapterThreadPoolProperties> ADAPTER_EXECUTORS_MAP = new ConcurrentHashMap<>();

    @Override
    public void run(ApplicationArguments args) throws Exception {
        List<AdapterThreadPoolProperties> adapterExecutors;
        // An empty or null adapter list leaves the map as it is.
        if (CollectionUtils.isEmpty(adapterExecutors = dynamicThreadPoolProperties.getAdapterExecutors()) ) {
            return;
        }
        for (AdapterThreadPoolProperties each : adapterExecutors) {
            // Key example: mark "a" and name "b" give "a-b"; a later entry with the same key
            // overwrites the earlier one.
            ADAPTER_EXECUTORS_MAP.put(each.getMark() + "-" + each.getName(), each);
        }
    }

    /**
     * 获取已登记的三方线程池配置, 未登记时登记传入的配置并返回它
     */
    public static AdapterThreadPoolProperties getIfAbsentCreate(AdapterThreadPoolProperties properties) {
        // computeIfAbsent is atomic on the concurrent map, so concurrent callers with the same key
        // all get the single stored instance.
        return ADAPTER_EXECUTORS_MAP.computeIfAbsent(properties.getMark() + "-" + properties.getName(), key -> properties);
    }

    /**
     * 登记三方线程池配置, 覆盖同 mark 同 name 的旧配置
     */
    public static void register(AdapterThreadPoolProperties properties) {
        ADAPTER_EXECUTORS_MAP.put(properties.getMark() + "-" + properties.getName(), properties);
    }
}
