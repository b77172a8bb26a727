/*
 * Builds a plain ThreadPoolExecutor from ThreadPoolProperties and manages it as a Spring bean with
 * plugins and an orderly shutdown. Rejections go through a RejectedAwareHandlerWrapper that pairs
 * the plugin manager with the configured handler, so later handler changes swap only the inner
 * handler. When Spring destroys the bean, destroy calls internalShutdown, guarded by the active
 * flag. That step either lets queued work drain or cancels it, and can then wait for termination.
 */
package com.calnelor.general.executor.thread.executor;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.calnelor.general.executor.plugin.DefaultThreadPoolPluginManager;
import com.calnelor.general.executor.plugin.ThreadPoolPluginManager;
import com.calnelor.general.executor.plugin.ThreadPoolPluginSupport;
import com.calnelor.general.executor.reject.RejectedAwareHandlerWrapper;
import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.ThreadPoolProperties;
import com.calnelor.general.executor.thread.enums.QueueType;
import com.calnelor.general.executor.thread.enums.RejectedType;
import com.calnelor.general.executor.thread.factory.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 普通线程池
 */
public class GeneralThreadPoolTaskExecutor implements MyThreadPoolExecutor, ThreadPoolPluginSupport, DisposableBean, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(GeneralThreadPoolTaskExecutor.class);

    /**
     * True from construction until destroy finishes, and checked there so a second destroy does
     * not shut the pool down again.
     */
    private final AtomicBoolean active;

    /**
     * 全局线程池配置
     */
    private ThreadPoolProperties globalPoolProperties;

    private ThreadPoolExecutor executor;

    private ThreadPoolPluginManager threadPoolPluginManager;

    /**
     * Installed as the pool's rejection handler for the pool's whole life; only the handler inside
     * it changes.
     */
    private RejectedAwareHandlerWrapper rejectedAwareHandlerWrapper;

    private ApplicationContext applicationContext;

    public GeneralThreadPoolTaskExecutor(ThreadPoolProperties globalPoolProperties) {

        // Keep-alive is in seconds, and the queue kind and capacity come from QueueType. All
        // settings are read once, so later edits to the properties object do not resize the pool.
        this.globalPoolProperties = globalPoolProperties;
        // 构造线程池
        this.executor = new ThreadPoolExecutor(
                globalPoolProperties.getCorePoolSize(),
                globalPoolProperties.getMaximumPoolSize(),
                globalPoolProperties.getKeepAliveTime(),
                TimeUnit.SECONDS,
                QueueType.blockingQueue(globalPoolProperties.getWorkQueue(), globalPoolProperties.getQueueCapacity()),
                new NamedThreadFactory(globalPoolProperties.getThreadPrefix(), false));

        // 设置线程池是否允许核心线程超时
        if (BooleanUtils.isTrue(globalPoolProperties.getAllowCoreThreadTimeOut())) {
            // Only an explicit TRUE enables core timeout; a null or false setting keeps core
            // threads alive while idle.
            this.executor.allowCoreThreadTimeOut(true);
        }

        // The plugin manager is given the pool name, so plugin callbacks, including rejection
        // events passed in through the wrapper, belong to this pool.
        this.threadPoolPluginManager = new DefaultThreadPoolPluginManager(globalPoolProperties.getName());

        // Wraps the handler chosen by rejected type together with the plugin manager. Because the
        // wrapper is set on the pool once, setRejectedExecutionHandler can change behaviour later
        // without touching the pool.
        this.rejectedAwareHandlerWrapper = new RejectedAwareHandlerWrapper(threadPoolPluginManager,
                RejectedType.rejectedExecutionHandler(globalPoolProperties.getRejectedHandler()));

        this.executor.setRejectedExecutionHandler(rejectedAwareHandlerWrapper);

        this.active = new AtomicBoolean(true);

    }

    /**
     * Replaces only the handler inside the wrapper, keeping the wrapper and its plugin manager
     * installed on the pool.
     */
    @Override
    public void setRejectedExecutionHandler(RejectedExecutionHandler rejectedExecutionHandler) {
        // 使用自定义拒绝策略
        rejectedAwareHandlerWrapper.setHandler(rejectedExecutionHandler);
    }

    @Override
    public String name() {
        return globalPoolProperties.getName();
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
        return globalPoolProperties;
    }

    public boolean isActive() {
        return active.get();
    }

    /**
     * A second call only logs a warning. Active turns false only after internalShutdown returns,
     * so false means the shutdown, and any wait, has finished.
     */
    @Override
    public void destroy() {
        if (!isActive()) {
            log.warn("Failed to destroy ExecutorService '{}' because it has already been destroyed", name());
            return;
        }

        internalShutdown();

        active.set(false);
    }

    public void internalShutdown() {

        if (log.isInfoEnabled()) {
            log.info("Shutting down ExecutorService, poolName: {}", name());
        }

        // Waiting mode lets queued tasks run to completion. Otherwise shutdownNow interrupts
        // running workers and hands back tasks that never started, which are cancelled below.
        if (globalPoolProperties.isWaitForTasksToCompleteOnShutdown()) {
            this.executor.shutdown();
        } else {
            for (Runnable remainingTask : this.executor.shutdownNow()) {
                cancelRemainingTask(remainingTask);
            }
        }

        // Runs in both modes, so a positive await time can block the caller until the pool
        // terminates or the time runs out.
        awaitTerminationIfNecessary();
    }


    /**
     * Tasks queued by the pool's own submit are FutureTask instances. Cancelling them marks their
     * futures cancelled, so threads waiting on get receive a CancellationException instead of
     * blocking. Plain Runnables are simply dropped.
     */
    protected void cancelRemainingTask(Runnable task) {
        if (task instanceof Future) {
            ((Future<?>) task).cancel(true);
        }
    }

    private void awaitTerminationIfNecessary() {
        // A zero or negative value skips the wait, and shutdown returns at once.
        if (globalPoolProperties.getAwaitTerminationMillis() <= 0) {
            return;
        }

        try {
            if (!executor.awaitTermination(globalPoolProperties.getAwaitTerminationMillis(), TimeUnit.MILLISECONDS)) {
                if (log.isWarnEnabled()) {
                    log.warn("Timed out while waiting for executor {} to terminate", name());
                }
            }
        } catch (InterruptedException ex) {
            if (log.isWarnEnabled()) {
                log.warn("Interrupted while waiting for executor {} to terminate", name());
            }

            // Restores the interrupt flag cleared by the caught exception so callers further up
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public ThreadPoolPluginManager getThreadPoolPluginManager() {
        return threadPoolPluginManager;
    }
}
