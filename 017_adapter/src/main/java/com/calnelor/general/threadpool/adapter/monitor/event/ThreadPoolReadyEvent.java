/*
 * Wraps a ThreadPoolAdapter in a Spring application event so listeners can receive it.
 */
package com.calnelor.general.threadpool.adapter.monitor.event;

import com.calnelor.general.threadpool.adapter.ThreadPoolAdapter;

import org.springframework.context.ApplicationEvent;

public class ThreadPoolReadyEvent extends ApplicationEvent{

    private final ThreadPoolAdapter threadPoolAdapter;

    public ThreadPoolReadyEvent(ThreadPoolAdapter threadPoolAdapter){
        // The adapter also becomes the event source, so a null adapter is rejected by EventObject.
        super(threadPoolAdapter);
        this.threadPoolAdapter = threadPoolAdapter;
    }

    public ThreadPoolAdapter getThreadPoolAdapter() {
        return threadPoolAdapter;
    }
}
