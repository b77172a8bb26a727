/*
 * Logs each HTTP request once before the filter chain runs and once after it returns, unless its
 * URI matches an exclude pattern from LoggerProperties. When payload logging is on, the request
 * and response are swapped for read wrappers before the chain runs, so the request body can be
 * logged first and the response body after the handler has written it. Both log lines share a
 * start time stored as a request attribute, from which the cost in milliseconds is computed.
 * Payload text is cut to a configured maximum byte length, and a negative maximum means no cut.
 */
package com.calnelor.general.starter.logger.web.filter;

import com.calnelor.general.starter.logger.configuration.LoggerProperties;
import com.calnelor.general.starter.logger.util.IpUtils;
import com.calnelor.general.utils.lang.ByteUnitFormat;
import com.calnelor.general.utils.lang.SystemClock;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Filter that logs HTTP requests and responses based on {@link LoggerProperties}.
 */
public class HttpRequestLoggerFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(HttpRequestLoggerFilter.class);
    private final LoggerProperties loggerProperties;
    private PathMatcher matcher = new AntPathMatcher();

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws ServletException, IOException {
        HttpServletRequest requestToUse = httpServletRequest;
        HttpServletResponse responseToUse = httpServletResponse;

        if (loggerProperties.isIncludeRequestPayload()) {
            requestToUse = new ServletRequestReadWrapper(httpServletRequest);
        }

        if (loggerProperties.isIncludeResponsePayload()) {
            responseToUse = new ServletResponseReadWrapper(httpServletResponse);
        }

        String queryString = requestToUse.getQueryString();
        // A failure while building the request log line is logged and swallowed, so a logging
        // problem does not stop the request from going down the chain.
        try {
            requestToUse.setAttribute("startTime", SystemClock.now());
            if (log.isInfoEnabled()) {
                // Converts the content length from bytes to the K unit for display; the servlet
                // API reports -1 when the length is unknown, and that value is passed through as
                // is.
                String bodyLength = ByteUnitFormat.B.to(ByteUnitFormat.K, requestToUse.getContentLength());
                log.info("request[{} {}],ip:{} ,queryString:{},body:{},bodyLength:{}", requestToUse.getMethod(), requestToUse.getRequestURI(), IpUtils.getIpAddr(requestToUse), queryString, getRequestPostBody(requestToUse), bodyLength);
            }
        } catch (Exception e) {
            log.error("",e);
        }

        //do actual filter
        filterChain.doFilter(requestToUse, responseToUse);
        // Reached only when the chain returns normally; an exception from the chain propagates
        // before the response line is written. The start time is read back from the attribute set
        // above.
        long interval = SystemClock.now() - (long) requestToUse.getAttribute("startTime");
        if (log.isInfoEnabled()) {
            log.info("response[{} {}][{}],ip:{} ,payload:{},cost:[{}]ms", requestToUse.getMethod(), requestToUse.getRequestURI(), responseToUse.getStatus(), IpUtils.getIpAddr(requestToUse), getResponsePostBody(responseToUse), interval);
        }

    }

    private String getRequestPostBody(HttpServletRequest httpRequest) {
        if (!loggerProperties.isIncludeRequestPayload()){
            log.debug("includeRequestPayload:{}",loggerProperties.isIncludeRequestPayload());
            return "";
        }

        // Only POST bodies are logged, and only when the request was wrapped, which happens
        // exactly when includeRequestPayload is true.
        if ( HttpMethod.POST.matches(httpRequest.getMethod()) && httpRequest instanceof ServletRequestReadWrapper) {
            ServletRequestReadWrapper wrapper = (ServletRequestReadWrapper) httpRequest;
            byte[] buf = wrapper.getBody();
            // Cuts by bytes, not characters: with a 5000-byte body and a maximum of 1000, the
            // first 1000 bytes are decoded as UTF-8.
            int length = loggerProperties.getMaxRequestPayloadLength() >= 0 ? Math.min(buf.length, loggerProperties.getMaxRequestPayloadLength()) : buf.length;
            return new String(buf, 0, length, StandardCharsets.UTF_8);
        }

        return "";
    }
    
    private String getResponsePostBody(HttpServletResponse response) {
        if (!loggerProperties.isIncludeResponsePayload()){
            log.debug("includeResponsePayload:{}",loggerProperties.isIncludeResponsePayload());
            return "";
        }

        
        // Unlike the request side, the response body is logged for every HTTP method once the
        // response was wrapped.
        if (response instanceof ServletResponseReadWrapper) {
        	ServletResponseReadWrapper wrapper = (ServletResponseReadWrapper) response;
        	byte[] buf = wrapper.getContentAsByteArray();
        	int length = loggerProperties.getMaxResponsePayloadLength() >= 0 ? Math.min(buf.length, loggerProperties.getMaxResponsePayloadLength()) : buf.length;
        	return new String(buf, 0, length, StandardCharsets.UTF_8);
        }

        return "";
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) throws ServletException {
        return loggerProperties.getExcludePatternList().stream()
                .anyMatch(p -> matcher.match(p, request.getRequestURI()));
    }

    public HttpRequestLoggerFilter(LoggerProperties loggerProperties) {
        this.loggerProperties = loggerProperties;
    }
}
