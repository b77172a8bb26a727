/*
 * Keeps the per-thread trace id in the SLF4J MDC under "traceId", generating one when given a
 * blank value.
 */
package com.calnelor.general.starter.logger.web;

import com.calnelor.general.utils.IdUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;

public class TraceIdUtils {
    private static String genTraceId() {
        return IdUtil.fastSimpleUUID();
    }

    public static void setTraceId(String traceId) {
        MDC.put("traceId", StringUtils.isBlank(traceId) ? genTraceId() : traceId);
    }

    /**
     * A generated fallback is not stored in the MDC, so each call made while no id is stored
     * returns a new one.
     */
    public static String getTraceId() {
        String traceId = MDC.get("traceId");
        return StringUtils.isBlank(traceId) ? genTraceId() : traceId;
    }

    /**
     * May return null, unlike getTraceId.
     */
    public static String traceId() {
        return MDC.get("traceId");
    }
}
