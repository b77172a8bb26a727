/*
 * Passes a per-request trace id through Spring MVC: preHandle hands the incoming traceId header to
 * TraceIdUtils and echoes its id back as a response header, and afterCompletion clears the traceId
 * MDC entry.
 */
package com.calnelor.general.starter.logger.web.interceptor;

import com.calnelor.general.starter.logger.web.TraceIdUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 设置traceId
 **/
public class TraceIdInterceptor implements HandlerInterceptor {

    private final static Logger log = LoggerFactory.getLogger(TraceIdInterceptor.class);

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String traceId = request.getHeader("traceId");
        TraceIdUtils.setTraceId(traceId);
        response.addHeader("traceId",TraceIdUtils.getTraceId());
        // Always true, so handling continues.
        return true;
    }
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // MDC is per thread, so removing the entry keeps the id from reaching a later request on
        // the same pooled thread.
        MDC.remove("traceId");
    }

}
