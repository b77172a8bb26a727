package com.calnelor.xlog.core.model;

import java.util.UUID;

/**
 * Stand-in for the xlog library's log context: the current thread's xlog trace id, created on
 * first use.
 */
public class LogContext {

    private static final ThreadLocal<String> TRACE_ID =
            ThreadLocal.withInitial(() -> UUID.randomUUID().toString().replace("-", ""));

    public static String getTraceId() {
        return TRACE_ID.get();
    }
}
