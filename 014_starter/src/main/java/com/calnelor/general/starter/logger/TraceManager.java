/*
 * Keeps the current thread's trace id in the SLF4J MDC under LoggingConstants.TRACE_ID.
 * Implementations only supply genericTraceId to mint new ids, and the default methods read, fill
 * or clear that MDC entry.
 */
package com.calnelor.general.starter.logger;

import com.calnelor.general.starter.logger.constants.LoggingConstants;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;

public interface TraceManager {

    String genericTraceId();

    /**
     * Null or blank input is replaced by a fresh id, and the stored value is read back from MDC.
     */
    default String genericTraceIdIfAbsent(String traceId) {
        MDC.put(LoggingConstants.TRACE_ID, StringUtils.isBlank(traceId) ? genericTraceId() : traceId);
        return MDC.get(LoggingConstants.TRACE_ID);
    }

    default String genericTraceIdIfAbsent(){
        String traceId = getTraceIdIfAbsent();
        MDC.put(LoggingConstants.TRACE_ID,traceId);
        return traceId;
    }

    default void clearTraceId(){
        MDC.remove(LoggingConstants.TRACE_ID);
    }

    default String getTraceIdIfAbsent(){
        String traceId = MDC.get(LoggingConstants.TRACE_ID);
        return StringUtils.isBlank(traceId) ? genericTraceId() : traceId;

    }
    default String getTraceId(){
        return MDC.get(LoggingConstants.TRACE_ID);
    }
}
