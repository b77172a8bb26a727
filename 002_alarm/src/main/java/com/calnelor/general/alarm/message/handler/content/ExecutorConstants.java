/*
 * Holds the string keys that name thread pool metrics and settings in executor alarm content. The
 * keys mix capitalised and lower camel case spellings, so each must be used exactly as written.
 */
package com.calnelor.general.alarm.message.handler.content;

public class ExecutorConstants {

    /**
     * 线程池名称
     */
    public static final String NAME = "name";
    /**
     * A separate key from CORE_POOL_SIZE and MAXIMUM_POOL_SIZE.
     */
    public static final String POOL_SIZE = "PoolSize";
    public static final String NOTIFY_TYPE = "NotifyType";
    /**
     * 阈值
     */
    public static final String ALARM_THRESHOLD = "alarmThreshold";
    /**
     * Paired with ALARM_THRESHOLD; the two keys differ only by the word Current.
     */
    public static final String ALARM_CURRENT_THRESHOLD = "alarmCurrentThreshold";
    /**
     * 正在执行任务的线程条数
     */
    public static final String ACTIVE_COUNT = "ActiveCount";
    /**
     * 线程池核心线程数
     */
    public static final String CORE_POOL_SIZE = "CorePoolSize";
    /**
     * 线程池允许创建的最大线程数
     */
    public static final String MAXIMUM_POOL_SIZE = "MaximumPoolSize";
    /**
     * 线程池曾经创建过的最大线程条数
     */
    public static final String LARGEST_POOL_SIZE = "LargestPoolSize";
    /**
     * 线程池需要执行的总任务数
     */
    public static final String TASK_COUNT = "TaskCount";
    /**
     * 线程池已完成的条数
     */
    public static final String COMPLETED_TASK_COUNT = "CompletedTaskCount";
    public static final String QUEUE_CAPACITY = "QueueCapacity";
    /**
     * 队列类型
     */
    public static final String QUEUE_TYPE = "QueueType";
    /**
     * 队列中待执行的任务条数
     */
    public static final String QUEUE_SIZE = "QueueSize";
    /**
     * Lower camel case like the threshold keys, unlike QUEUE_SIZE and QUEUE_CAPACITY.
     */
    public static final String QUEUE_REMAINING_CAPACITY = "remainingCapacity";
    /**
     * Keeps the capitalised form used by most of the pool metric keys.
     */
    public static final String REJECTED_EXECUTION_HANDLER = "RejectedExecutionHandler";
    /**
     * 抛弃的任务数
     */
    public static final String REJECT_TASK_COUNT = "rejectTaskCount";

}
