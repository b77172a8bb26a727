package com.calnelor.general.executor.util;

import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolExecutorUtil {

    /**
     * 按安全顺序设置核心与最大线程数: 变大时先设最大线程数, 变小时先设核心线程数,
     * 避免 JDK 因核心线程数大于最大线程数而抛出 IllegalArgumentException;
     * 核心线程数大于最大线程数时不做任何修改, 直接抛出 IllegalArgumentException
     *
     * @param executor        线程池
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     */
    public static void safeSetPoolSize(ThreadPoolExecutor executor, int corePoolSize, int maximumPoolSize) {
        if (corePoolSize > maximumPoolSize) {
            throw new IllegalArgumentException("corePoolSize " + corePoolSize + " > maximumPoolSize " + maximumPoolSize);
        }
        // For example, going from 6/7 to 2/3: setting max 3 first would put it below core 6 and
        // throw. Going from 2/3 to 6/7: setting core 6 first would exceed max 3.
        if (maximumPoolSize < executor.getCorePoolSize()) {
            executor.setCorePoolSize(corePoolSize);
            executor.setMaximumPoolSize(maximumPoolSize);
        } else {
            executor.setMaximumPoolSize(maximumPoolSize);
            executor.setCorePoolSize(corePoolSize);
        }
    }
}
