/*
 * MDC keys; TRACE_ID also serves as the Feign and RabbitMQ header name.
 */
package com.calnelor.general.starter.logger.constants;

public class LoggingConstants {

    /**
     * MDC Context
     */
    public static final String TRACE_ID = "gen-traceId";
    public static final String START_TIME = "startTime";
    public static final String INTERCEPTOR_START_TIME = "interceptorStartTime";
}
