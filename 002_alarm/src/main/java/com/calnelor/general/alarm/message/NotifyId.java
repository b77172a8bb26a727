/*
 * String constants naming notification IDs: one each for default, slow handling, exception,
 * startup and executor alarms.
 */
package com.calnelor.general.alarm.message;

/**
 * 通知ID
 */
public class NotifyId {

    public static final String DEFAULT_ID = "default";

    public static final String SLOW_HANDLE = "slow-handle-notify-id";

    public static final String EXCEPTION = "exception-notify-id";

    public static final String STARTUP = "startup-notify-id";

    public static final String EXECUTOR = "executor-notify-id";
}
