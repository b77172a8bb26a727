/*
 * Holds the settings for one thread pool as a Lombok data bean. An instance initializer sets the
 * defaults, and the constructors can then supply a name and thread prefix. The queue and rejection
 * settings are strings, matching the names that QueueType.blockingQueue and
 * RejectedType.rejectedExecutionHandler look up.
 */
package com.calnelor.general.executor.thread.configuration;

import com.calnelor.general.executor.thread.enums.QueueType;
import com.calnelor.general.executor.thread.enums.RejectedType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class ThreadPoolProperties {

    private String name;
    private String threadPrefix;
    /**
     * Marking these four fields volatile makes a write from one thread visible to later reads from
     * another thread.
     */
    private volatile Long keepAliveTime;
    private volatile Boolean allowCoreThreadTimeOut;
    private volatile Integer corePoolSize;
    private volatile Integer maximumPoolSize;
    private String workQueue;
    private String rejectedHandler;
    private Integer queueCapacity;
    private boolean waitForTasksToCompleteOnShutdown;
    private int awaitTerminationMillis;

    {
        // The initializer runs before any constructor body, so name is still null here. The
        // constructors below then overwrite name and threadPrefix and keep every other default.
        threadPrefix = name;
        keepAliveTime = 60L;
        allowCoreThreadTimeOut = false;
        // With 8 processors this gives 9 core threads and 16 maximum threads.
        corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
        maximumPoolSize = Runtime.getRuntime().availableProcessors() * 2;
        // use ResizableCapacityLinkedBlockingQueue
        workQueue = QueueType.RESIZABLE_CAPACITY_LINKED_BLOCKING_QUEUE.getName();
        // use CallerRunsPolicy
        rejectedHandler = RejectedType.CALLER_RUNS_POLICY.getName();
        queueCapacity = 5 * 1024;
        waitForTasksToCompleteOnShutdown = false;
        awaitTerminationMillis = 0;
    }

    public ThreadPoolProperties(String name) {
        this(name, name);
    }

    public ThreadPoolProperties(String name, String threadPrefix) {
        this.name = name;
        this.threadPrefix = threadPrefix;
    }


}
