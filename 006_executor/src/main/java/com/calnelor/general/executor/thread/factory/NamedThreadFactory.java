/*
 * Creates threads named from a fixed prefix, HYPHEN_SYMBOL and an increasing counter, all with the
 * same daemon flag.
 */
package com.calnelor.general.executor.thread.factory;

import com.calnelor.general.executor.constants.Constants;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按名称前缀命名线程: prefix-1, prefix-2 ...
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * Starts at 1, and getAndIncrement is atomic, so concurrent calls never reuse a number: the
     * first two threads end in 1 and 2.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String prefix;

    private final boolean daemon;

    public NamedThreadFactory(String prefix, boolean daemon) {
        this.prefix = prefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + Constants.HYPHEN_SYMBOL + threadNumber.getAndIncrement());
        thread.setDaemon(daemon);
        return thread;
    }
}
