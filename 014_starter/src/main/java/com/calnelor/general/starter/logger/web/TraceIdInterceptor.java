/*
 * Carries a trace id through each web request. preHandle passes the incoming "traceId" header to
 * TraceIdUtils and echoes TraceIdUtils.getTraceId() back as a response header. afterCompletion
 * removes "traceId" from the SLF4J MDC.
 */
package com.calnelor.general.starter.logger.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * web调用派发traceId标识
 */
public class TraceIdInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(TraceIdInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String traceId = request.getHeader("traceId");
        TraceIdUtils.setTraceId(traceId);
        response.addHeader("traceId",TraceIdUtils.getTraceId());
        // Returning true lets the handler chain go on.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Clears the thread's MDC entry so a reused request thread does not keep this id.
        MDC.remove("traceId");
    }
}
