/*
 * Holds text templates for logging a pool change: a message with seven {} placeholders, and a
 * before/after pattern in which String.format(CHANGE_DELIMITER, 4, 8) gives "4 => 8".
 */
package com.calnelor.general.executor.constants;

public class ChangeThreadPoolConstants {

    public static final String CHANGE_THREAD_POOL_TEXT = "[{}] Dynamic thread pool change parameter.\n" +
            "    corePoolSize: {}\n" +
            "    maximumPoolSize: {}\n" +
            "    capacity: {}\n" +
            "    " + "keepAliveTime: {}\n" +
            "    rejectedType: {}\n" +
            "    allowCoreThreadTimeOut: {}";

    public static final String CHANGE_DELIMITER = "%s => %s";
}
