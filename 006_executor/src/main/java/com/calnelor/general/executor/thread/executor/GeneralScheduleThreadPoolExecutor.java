/*
 * Wraps a ScheduledThreadPoolExecutor built from ThreadPoolProperties and exposes it through the
 * MyThreadPoolExecutor contract. The constructor reads the core size, maximum size, keep-alive,
 * thread prefix and rejection type once. Callers then reach the same pool either directly through
 * concreteExecutor or through the TransmittableThreadLocal-aware view from executor.
 */
package com.calnelor.general.executor.thread.executor;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.ThreadPoolProperties;
import com.calnelor.general.executor.thread.enums.RejectedType;
import com.calnelor.general.executor.thread.factory.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时调度线程池
 */
public class GeneralScheduleThreadPoolExecutor implements MyThreadPoolExecutor {

    private static final Logger log = LoggerFactory.getLogger(GeneralScheduleThreadPoolExecutor.class);

    private ThreadPoolProperties schedulePoolProperties;

    private ScheduledThreadPoolExecutor executor;

    public GeneralScheduleThreadPoolExecutor(ThreadPoolProperties poolProperties) {
        this.schedulePoolProperties = poolProperties;

        // The properties are read only here, so later edits to the properties object do not resize
        // or reconfigure this pool.
        executor = new ScheduledThreadPoolExecutor(poolProperties.getCorePoolSize(),
                new NamedThreadFactory(poolProperties.getThreadPrefix(), false));

        executor.setMaximumPoolSize(poolProperties.getMaximumPoolSize());
        // Keep-alive is taken as seconds, whatever unit the property is written in.
        executor.setKeepAliveTime(poolProperties.getKeepAliveTime(), TimeUnit.SECONDS);
        executor.setRejectedExecutionHandler(RejectedType.rejectedExecutionHandler(poolProperties.getRejectedHandler()));

    }

    /**
     * Ignores the handler passed in, so the handler chosen from the properties in the constructor
     * stays in force for the life of the pool.
     */
    @Override
    public void setRejectedExecutionHandler(RejectedExecutionHandler rejectedExecutionHandler) {
        // 不允许调用
    }

    @Override
    public String name() {
        return schedulePoolProperties.getName();
    }

    @Override
    public Executor executor() {
        // Returns a TTL wrapper around the same pool that passes TransmittableThreadLocal values
        // from the submitting thread to the task.
        return TtlExecutors.getTtlExecutor(executor);
    }

    @Override
    public ThreadPoolExecutor concreteExecutor() {
        return executor;
    }

    @Override
    public ThreadPoolProperties threadPoolProperties() {
        return schedulePoolProperties;
    }

}
