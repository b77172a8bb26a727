package com.calnelor.general.executor.adapter;

import com.calnelor.general.executor.thread.configuration.AdapterThreadPoolProperties;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 线程池实例的适配器
 * 用于适配一些三方类库的线程池
 */
public interface ThreadPoolAdapter {

    /**
     * 此适配器的标识
     *
     * @return adapter mark
     */
    String mark();

    /**
     * 获取框架中线程池实例
     *
     * @return thread pool instance map
     */
    Map<String, ExecutorService> executors();

    /**
     * 更新线程池参数
     *
     * @param properties AdapterThreadPoolProperties
     * @return is success
     */
    boolean updateThreadPool(AdapterThreadPoolProperties properties);
}
