/*
 * Assigns every MVC request a fresh trace id. preHandle puts the id into MDC so log lines carry
 * it, and echoes it in a traceId response header. afterCompletion removes the id again.
 */
package com.calnelor.general.starter.logging.web;

import com.calnelor.general.starter.logging.constants.LoggingConstants;
import com.calnelor.general.utils.IdUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;

public class TraceIdInterceptor implements HandlerInterceptor{

    private static final Logger log = LoggerFactory.getLogger(TraceIdInterceptor.class);


    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String traceId = IdUtil.fastSimpleUUID();
        MDC.put(LoggingConstants.TRACE_ID,traceId);
        response.setHeader(LoggingConstants.TRACE_ID, traceId);
        // Always true, so the request continues to the handler.
        return true;
    }


    @Override
    public void afterCompletion(HttpServletRequest request,HttpServletResponse response, Object handler, Exception ex) {
        // Spring calls this only when preHandle returned true, which is always here. Clearing the
        // id stops a pooled thread from carrying it into the next request.
        MDC.remove(LoggingConstants.TRACE_ID);
    }
}
