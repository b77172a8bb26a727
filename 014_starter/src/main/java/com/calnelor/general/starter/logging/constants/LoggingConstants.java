/*
 * Shared keys for the MDC trace id, header name and request start-time attribute.
 */
package com.calnelor.general.starter.logging.constants;

public class LoggingConstants {
    public static final String TRACE_ID = "traceId";
    public static final String START_TIME = "startTime";
}
