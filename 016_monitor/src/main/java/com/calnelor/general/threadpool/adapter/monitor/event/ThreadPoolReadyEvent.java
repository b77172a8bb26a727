/*
 * Spring event carrying the ThreadPoolAdapter whose executors should get metrics.
 */
package com.calnelor.general.threadpool.adapter.monitor.event;

import com.calnelor.general.executor.adapter.ThreadPoolAdapter;

import org.springframework.context.ApplicationEvent;

public class ThreadPoolReadyEvent extends ApplicationEvent {

    private final ThreadPoolAdapter threadPoolAdapter;

    public ThreadPoolReadyEvent(ThreadPoolAdapter threadPoolAdapter) {
        // The adapter also serves as the event source, which must not be null.
        super(threadPoolAdapter);
        this.threadPoolAdapter = threadPoolAdapter;
    }

    public ThreadPoolAdapter getThreadPoolAdapter() {
        return threadPoolAdapter;
    }
}
