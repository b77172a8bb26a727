package com.calnelor.general.executor.plugin;

/**
 * 支持插件的线程池
 */
public interface ThreadPoolPluginSupport {

    /**
     * 线程池名称
     *
     * @return executor name
     */
    String name();

    /**
     * 当前线程池的插件管理器
     *
     * @return ThreadPoolPluginManager
     */
    ThreadPoolPluginManager getThreadPoolPluginManager();
}
