/*
 * Binds a trace ID to each request that is not excluded. The incoming gen-traceId header value,
 * which is null when the header is missing, is handed to TraceManager. The ID the manager then
 * holds is echoed back in a response header of the same name. It is cleared in a finally block
 * after the chain, on both normal and exceptional exit.
 */
package com.calnelor.general.starter.logger.web.filter;

import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.general.starter.logger.configuration.LoggerProperties;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

public class TraceIdFilter extends OncePerRequestFilter {

    private final LoggerProperties loggerProperties;
    private final TraceManager traceManager;
    private PathMatcher matcher = new AntPathMatcher();

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws ServletException, IOException {
        String traceId = httpServletRequest.getHeader("gen-traceId");
        traceManager.genericTraceIdIfAbsent(traceId);
        // The header is added before the chain runs, while the response is not yet committed.
        httpServletResponse.addHeader("gen-traceId",traceManager.getTraceId());
        try {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
        } catch (Exception e) {
            // Exceptions from the chain are logged and rethrown, so the container still answers
            // with its error status.
            logger.warn("doFilter error",e);
            throw e;
        }finally {
            logger.info("trace filter end,clear traceId " + httpServletRequest.getRequestURI());
            // Runs after every chain call, including when the chain throws, so the ID bound for
            // this request is cleared before the thread moves on.
            traceManager.clearTraceId();
        }
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // URIs are matched against the exclude patterns the same way as in the request logging
        // filter, and an excluded URI gets no trace ID here.
        return loggerProperties.getExcludePatternList().stream()
                .anyMatch(p -> matcher.match(p, request.getRequestURI()));
    }

    @Override
    public void destroy() {
        // MDC is per thread, so this clears only the context of the thread that calls destroy.
        MDC.clear();
    }

    public TraceIdFilter(LoggerProperties loggerProperties, TraceManager traceManager) {
        this.loggerProperties = loggerProperties;
        this.traceManager = traceManager;
    }
}
