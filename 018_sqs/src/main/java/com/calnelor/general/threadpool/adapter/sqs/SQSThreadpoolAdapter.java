/*
 * Lets a generic thread-pool adapter resize SQS consumer thread pools at runtime. The pool map
 * starts empty and is filled from the ThreadPool registry when a NamespaceReadyEvent arrives,
 * either whole or for one namespace. A ThreadPoolReadyEvent then announces the adapter.
 */
package com.calnelor.general.threadpool.adapter.sqs;

import com.calnelor.general.common.ApplicationContextHolder;
import com.calnelor.general.executor.adapter.ThreadPoolAdapter;
import com.calnelor.general.executor.thread.configuration.AdapterThreadPoolProperties;
import com.calnelor.general.executor.util.ThreadPoolExecutorUtil;
import com.calnelor.general.sqs.event.NamespaceReadyEvent;
import com.calnelor.general.threadpool.adapter.monitor.event.ThreadPoolReadyEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import net.wicp.tams.common.thread.ThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

public class SQSThreadpoolAdapter implements ThreadPoolAdapter, ApplicationListener<NamespaceReadyEvent> {

    private static final Logger log = LoggerFactory.getLogger(SQSThreadpoolAdapter.class);

    /**
     * Reassigned on each namespace event; until then lookups find nothing and updates return
     * false.
     */
    private Map<String, ExecutorService> executors = Collections.emptyMap();

    @Override
    public String mark() {
        return "sqs";
    }

    @Override
    public Map<String, ExecutorService> executors() {
        return executors;
    }

    @Override
    public boolean updateThreadPool(AdapterThreadPoolProperties adapterThreadPoolProperties) {
        String name = adapterThreadPoolProperties.getName();
        // Entries must be ThreadPoolExecutor instances; any other ExecutorService type fails this
        // cast.
        ThreadPoolExecutor threadPoolTaskExecutor = (ThreadPoolExecutor) executors.get(name);
        if (Objects.nonNull(threadPoolTaskExecutor)) {
            // Old sizes are read first so the log shows each as "old => new", e.g. "4 => 8".
            int originalCoreSize = threadPoolTaskExecutor.getCorePoolSize();
            int originalMaximumPoolSize = threadPoolTaskExecutor.getMaximumPoolSize();
            ThreadPoolExecutorUtil.safeSetPoolSize(threadPoolTaskExecutor, adapterThreadPoolProperties.getCorePoolSize(), adapterThreadPoolProperties.getMaximumPoolSize());
            log.info("[{}] SQS consumption thread pool parameter change. coreSize: {}, maximumSize: {}", name, String.format("%s => %s", originalCoreSize, adapterThreadPoolProperties.getCorePoolSize()), String.format("%s => %s", originalMaximumPoolSize, adapterThreadPoolProperties.getMaximumPoolSize()));
            return true;
        } else {
            log.warn("[{}] SQS consuming thread pool not found.", name);
            return false;
        }
    }

    @Override
    public void onApplicationEvent(NamespaceReadyEvent event) {
        // The "all-namespace" marker adopts the registry's own map. Any other namespace gets a
        // one-entry map, which holds null if the registry lacks that pool, so updates for that
        // name return false.
        if ("all-namespace".equals(event.getNamespace())) {
            executors = ThreadPool.getExecutorservicemap();
        } else {
            ExecutorService threadPool = ThreadPool.getExecutorservicemap().get(event.getNamespace());
            // Capacity 1 with load factor 1.0 fits the single entry without resizing.
            executors = new HashMap<>(1, 1.0f);
            executors.put(event.getNamespace(), threadPool);
        }
        // Published after executors is reassigned, so listeners see the new pools.
        ApplicationContextHolder.getApplicationContext().publishEvent(new ThreadPoolReadyEvent(this));
    }
}
