package com.calnelor.general.executor.plugin;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 感知任务被拒绝的插件, 在拒绝策略执行前回调
 */
public interface RejectedAwarePlugin {

    /**
     * 插件标识
     *
     * @return plugin id
     */
    String getId();

    /**
     * 拒绝策略执行前回调
     *
     * @param runnable 被拒绝的任务
     * @param executor 线程池
     */
    void beforeRejectedExecution(Runnable runnable, ThreadPoolExecutor executor);
}
