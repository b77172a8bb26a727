/*
 * Contract the post-processor relies on: a named pool that exposes its underlying
 * ThreadPoolExecutor for live changes and a mutable properties object that records the current
 * settings.
 */
package com.calnelor.general.executor.thread;

import com.calnelor.general.executor.thread.configuration.ThreadPoolProperties;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public interface MyThreadPoolExecutor{

    void setRejectedExecutionHandler(RejectedExecutionHandler handler);

    String name();

    Executor executor();

    ThreadPoolExecutor concreteExecutor();

    ThreadPoolProperties threadPoolProperties();

    /**
     * Updates only the recorded properties, never the running executor, and leaves shutdown
     * settings alone. Each setter calls threadPoolProperties() again, so the changes persist only
     * if that method returns the same object each time.
     */
    default void refresh(ThreadPoolProperties executorProperties) {
        threadPoolProperties().setWorkQueue(executorProperties.getWorkQueue());
        threadPoolProperties().setQueueCapacity(executorProperties.getQueueCapacity());
        threadPoolProperties().setCorePoolSize(executorProperties.getCorePoolSize());
        threadPoolProperties().setMaximumPoolSize(executorProperties.getMaximumPoolSize());
        threadPoolProperties().setKeepAliveTime(executorProperties.getKeepAliveTime());
        threadPoolProperties().setAllowCoreThreadTimeOut(executorProperties.getAllowCoreThreadTimeOut());
        threadPoolProperties().setRejectedHandler(executorProperties.getRejectedHandler());
    }

}
