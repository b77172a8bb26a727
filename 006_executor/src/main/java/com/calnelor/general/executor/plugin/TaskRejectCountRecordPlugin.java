/*
 * Counts the tasks its thread pool rejects, adding one in the pre-rejection callback and exposing
 * the total through getRejectCountNum.
 */
package com.calnelor.general.executor.plugin;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 记录线程池拒绝任务数
 */
public class TaskRejectCountRecordPlugin implements RejectedAwarePlugin {

    /**
     * The id is the simple class name, so a manager keyed by id keeps only one such plugin.
     */
    public static final String PLUGIN_ID = TaskRejectCountRecordPlugin.class.getSimpleName();

    private final AtomicLong rejectCount = new AtomicLong(0);

    @Override
    public String getId() {
        return PLUGIN_ID;
    }

    @Override
    public void beforeRejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        rejectCount.incrementAndGet();
    }

    public Long getRejectCountNum() {
        return rejectCount.get();
    }
}
