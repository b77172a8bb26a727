package com.calnelor.general.executor.alarm;

/**
 * 线程池告警类型
 */
public enum NotifyType {

    /**
     * 队列容量 (排队任务数占队列总大小的比例)
     */
    CAPACITY,

    /**
     * 活跃线程数 (活跃线程数占最大线程数的比例)
     */
    ACTIVITY
}
