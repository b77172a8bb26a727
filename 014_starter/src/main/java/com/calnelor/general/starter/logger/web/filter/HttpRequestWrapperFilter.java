/*
 * Servlet filter that, once per request, swaps in reading wrappers for the request and response
 * when the logger properties ask for their payloads, and skips requests whose URI matches an
 * exclude pattern.
 */
package com.calnelor.general.starter.logger.web.filter;

import com.calnelor.general.starter.logger.configuration.LoggerProperties;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

public class HttpRequestWrapperFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(HttpRequestWrapperFilter.class);

    private final LoggerProperties loggerProperties;

    private PathMatcher matcher = new AntPathMatcher();

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            FilterChain filterChain) throws ServletException, IOException {
        // Each flag is read per request, and only the enabled side is wrapped; with both flags off
        // the originals pass through unchanged.
        filterChain.doFilter(
                loggerProperties.isIncludeRequestPayload()
                        ? new ServletRequestReadWrapper(httpServletRequest)
                        : httpServletRequest,
                loggerProperties.isIncludeResponsePayload()
                        ? new ServletResponseReadWrapper(httpServletResponse)
                        : httpServletResponse);
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) throws ServletException {
                // The filter is skipped if any exclude pattern matches the URI; an empty pattern
                // list makes anyMatch false, so every request is filtered.
                return loggerProperties
                        .getExcludePatternList()
                        .stream()
                        .anyMatch(p -> matcher.match(p, request.getRequestURI()));
            }

    public HttpRequestWrapperFilter(LoggerProperties loggerProperties) {
        this.loggerProperties = loggerProperties;
    }

}
