/*
 * Two static helpers build a pool from ThreadPoolProperties made from the given name alone. One
 * builds a plain GeneralThreadPoolTaskExecutor and the other a scheduled
 * GeneralScheduleThreadPoolExecutor. Nothing is cached, so two calls with the same name yield two
 * separate pools.
 */
package com.calnelor.general.executor.thread.factory;

import com.calnelor.general.executor.thread.MyThreadPoolExecutor;
import com.calnelor.general.executor.thread.configuration.ThreadPoolProperties;
import com.calnelor.general.executor.thread.executor.GeneralScheduleThreadPoolExecutor;
import com.calnelor.general.executor.thread.executor.GeneralThreadPoolTaskExecutor;

public class ThreadPoolFactory {

    // 获取线程池
    public static MyThreadPoolExecutor createThreadPoolTaskExecutor(String executorName) {
        return new GeneralThreadPoolTaskExecutor(new ThreadPoolProperties(executorName));
    }

    // 获取调度线程池
    public static MyThreadPoolExecutor createScheduledThreadPoolExecutor(String executorName) {
        return new GeneralScheduleThreadPoolExecutor(new ThreadPoolProperties(executorName));
    }

}
