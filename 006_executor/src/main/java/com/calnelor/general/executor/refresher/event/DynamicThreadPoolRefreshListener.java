/*
 * Applies refreshed settings to running pools: for each configured executor it compares live
 * values with the new ones and, when any differ, updates the ThreadPoolExecutor, copies the new
 * values into the pool's stored ThreadPoolProperties and logs each before and after pair. Queue
 * capacity and rejection handler are compared against the stored properties, so those must be kept
 * in step with the executor.
 */
package com.calnelor.general.executor.refresher.event;

import com.calnelor.general.executor.DynamicThreadPoolManager;
import com.calnelor.general.executor.constants.ChangeThreadPoolConstants;
import com.calnelor.general.executor.dto.ChangeParameterNotifyRequest;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.ThreadPoolProperties;
import com.calnelor.general.executor.thread.enums.RejectedType;
import com.calnelor.general.executor.thread.queue.ResizableCapacityLinkedBlockingQueue;
import com.calnelor.general.executor.util.ThreadPoolExecutorUtil;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动态线程池配置刷新: 将变化后的核心/最大线程数、存活时间、队列容量、拒绝策略应用到运行中的线程池
 */
public class DynamicThreadPoolRefreshListener implements RefreshListener<ConfigDynamicRefreshEvent> {

    private static final Logger log = LoggerFactory.getLogger(DynamicThreadPoolRefreshListener.class);

    @Override
    public void onApplicationEvent(ConfigDynamicRefreshEvent event) {
        // CollectionUtils.isEmpty also covers a null list, so no executors means nothing is done.
        if (CollectionUtils.isEmpty(event.getDynamicThreadPoolProperties().getExecutors())) {
            return;
        }
        for (ThreadPoolProperties each : event.getDynamicThreadPoolProperties().getExecutors()) {
            // Any exception from lookup or refresh is logged and the loop moves on, so one bad
            // entry does not stop the others.
            try {
                refresh(DynamicThreadPoolManager.getMyThreadPoolExecutor(each.getName()), each);
            } catch (Exception e) {
                log.error("Failed to refresh thread pool configuration. executorName:" + each.getName(), e);
            }
        }
    }

    private void refresh(MyThreadPoolExecutor threadPoolExecutor, ThreadPoolProperties properties) {
        ThreadPoolExecutor executor = threadPoolExecutor.concreteExecutor();
        ThreadPoolProperties current = threadPoolExecutor.threadPoolProperties();
        BlockingQueue<Runnable> queue = executor.getQueue();
        // Sizes, keep-alive and core timeout are taken from the live executor, queue capacity and
        // handler name from the stored properties; for a non-resizable queue the new capacity is
        // set to the stored one, so a capacity change alone on such a queue counts as no change.
        ChangeParameterNotifyRequest request = ChangeParameterNotifyRequest.builder()
                .executorName(threadPoolExecutor.name())
                .beforeCorePoolSize(executor.getCorePoolSize())
                .nowCorePoolSize(properties.getCorePoolSize())
                .beforeMaximumPoolSize(executor.getMaximumPoolSize())
                .nowMaximumPoolSize(properties.getMaximumPoolSize())
                .beforeAllowsCoreThreadTimeOut(executor.allowsCoreThreadTimeOut())
                .nowAllowsCoreThreadTimeOut(properties.getAllowCoreThreadTimeOut())
                .beforeKeepAliveTime(executor.getKeepAliveTime(TimeUnit.SECONDS))
                .nowKeepAliveTime(properties.getKeepAliveTime())
                .blockingQueueName(queue.getClass().getSimpleName())
                .beforeQueueCapacity(current.getQueueCapacity())
                .nowQueueCapacity(queue instanceof ResizableCapacityLinkedBlockingQueue ? properties.getQueueCapacity() : current.getQueueCapacity())
                .beforeRejectedName(current.getRejectedHandler())
                .nowRejectedName(properties.getRejectedHandler())
                .build();
        // When all six pairs match, neither the pool nor the stored properties are touched and
        // nothing is logged.
        if (!isChanged(request)) {
            return;
        }

        // Core and maximum go through one call because ThreadPoolExecutor throws
        // IllegalArgumentException whenever core would exceed maximum; e.g. moving from 2/4 to
        // 8/16 needs the maximum raised first.
        ThreadPoolExecutorUtil.safeSetPoolSize(executor, properties.getCorePoolSize(), properties.getMaximumPoolSize());
        current.setCorePoolSize(properties.getCorePoolSize());
        current.setMaximumPoolSize(properties.getMaximumPoolSize());

        // Seconds are used here and for the before value, so the comparison stays in one unit.
        executor.setKeepAliveTime(properties.getKeepAliveTime(), TimeUnit.SECONDS);
        current.setKeepAliveTime(properties.getKeepAliveTime());

        // Must follow the keep-alive update: allowCoreThreadTimeOut(true) throws
        // IllegalArgumentException if keep-alive is not positive.
        executor.allowCoreThreadTimeOut(properties.getAllowCoreThreadTimeOut());
        current.setAllowCoreThreadTimeOut(properties.getAllowCoreThreadTimeOut());

        // Only the resizable queue accepts a new capacity; otherwise just a warning is logged and
        // the stored capacity keeps describing the real queue.
        if (queue instanceof ResizableCapacityLinkedBlockingQueue) {
            ((ResizableCapacityLinkedBlockingQueue<Runnable>) queue).setCapacity(properties.getQueueCapacity());
            current.setQueueCapacity(properties.getQueueCapacity());
        } else if (!Objects.equals(current.getQueueCapacity(), properties.getQueueCapacity())) {
            log.warn("[{}] The capacity of {} cannot be changed at runtime.", threadPoolExecutor.name(), request.getBlockingQueueName());
        }

        // The handler is rebuilt only when its name changes, so an unchanged name keeps the
        // current handler instance.
        if (!Objects.equals(request.getBeforeRejectedName(), request.getNowRejectedName())) {
            threadPoolExecutor.setRejectedExecutionHandler(RejectedType.rejectedExecutionHandler(properties.getRejectedHandler()));
            current.setRejectedHandler(properties.getRejectedHandler());
        }

        log.info(ChangeThreadPoolConstants.CHANGE_THREAD_POOL_TEXT,
                request.getExecutorName(),
                String.format(ChangeThreadPoolConstants.CHANGE_DELIMITER, request.getBeforeCorePoolSize(), request.getNowCorePoolSize()),
                String.format(ChangeThreadPoolConstants.CHANGE_DELIMITER, request.getBeforeMaximumPoolSize(), request.getNowMaximumPoolSize()),
                String.format(ChangeThreadPoolConstants.CHANGE_DELIMITER, request.getBeforeQueueCapacity(), request.getNowQueueCapacity()),
                String.format(ChangeThreadPoolConstants.CHANGE_DELIMITER, request.getBeforeKeepAliveTime(), request.getNowKeepAliveTime()),
                String.format(ChangeThreadPoolConstants.CHANGE_DELIMITER, request.getBeforeRejectedName(), request.getNowRejectedName()),
                String.format(ChangeThreadPoolConstants.CHANGE_DELIMITER, request.getBeforeAllowsCoreThreadTimeOut(), request.getNowAllowsCoreThreadTimeOut()));
    }

    /**
     * True if any one pair differs, e.g. core 4 to 4 with maximum 8 to 16; Objects.equals treats
     * two nulls as equal.
     */
    private boolean isChanged(ChangeParameterNotifyRequest request) {
        return !Objects.equals(request.getBeforeCorePoolSize(), request.getNowCorePoolSize())
                || !Objects.equals(request.getBeforeMaximumPoolSize(), request.getNowMaximumPoolSize())
                || !Objects.equals(request.getBeforeAllowsCoreThreadTimeOut(), request.getNowAllowsCoreThreadTimeOut())
                || !Objects.equals(request.getBeforeKeepAliveTime(), request.getNowKeepAliveTime())
                || !Objects.equals(request.getBeforeQueueCapacity(), request.getNowQueueCapacity())
                || !Objects.equals(request.getBeforeRejectedName(), request.getNowRejectedName());
    }
}
