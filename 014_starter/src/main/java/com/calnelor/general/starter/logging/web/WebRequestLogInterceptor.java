/*
 * Logs incoming requests and their completion time. Both hooks take the request and response from
 * Spring's thread-bound RequestContextHolder rather than from their parameters, and do nothing
 * when no attributes are bound. preHandle stores a start timestamp on the request. At debug level
 * it also logs method, URI, user id, query string, POST body and body length. afterCompletion
 * subtracts that timestamp from the current time and logs URI, status, user id and elapsed
 * milliseconds at debug level. It depends on preHandle having stored the start time for the same
 * request.
 */
package com.calnelor.general.starter.logging.web;

import com.calnelor.general.starter.logging.constants.LoggingConstants;
import com.calnelor.general.utils.lang.ByteUnitFormat;
import com.calnelor.general.utils.lang.SystemClock;
import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.tenant.security.token.domain.ITokenUser;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.nio.charset.Charset;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.util.ContentCachingRequestWrapper;

public class WebRequestLogInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(WebRequestLogInterceptor.class);


    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {

        servletAttribute().ifPresent(container -> {
            // Setting an attribute on the wrapper delegates to the underlying request.
            // afterCompletion can therefore read START_TIME from the original request object.
            ContentCachingRequestWrapper httpRequest = new ContentCachingRequestWrapper(container._1);

            String queryString = httpRequest.getQueryString();

            try {
                httpRequest.setAttribute(LoggingConstants.START_TIME, SystemClock.now());
                if (log.isDebugEnabled()) {
                    // A missing user, or a user whose id is null, is logged as 0.
                    long userId = Optional.ofNullable(UserInfoHolder.get())
                            .map(ITokenUser::getId)
                            .orElse(0L);

                    // Converts the byte count to K units. The servlet API reports -1 when the
                    // length is unknown.
                    String bodyLength = ByteUnitFormat.B.to(ByteUnitFormat.K,httpRequest.getContentLength());

                    log.debug("request[{}.{}],accessUserId:{},queryString:{},body:{},bodyLength:{}",
                            httpRequest.getMethod(), httpRequest.getRequestURI(), userId, queryString
                            , getPostBody(httpRequest),bodyLength);
                }
            } catch (Exception e) {
                // Any failure while building the log line is logged and swallowed, so the request
                // still proceeds.
                log.error("", e);
            }
        });
        // Always true; logging never blocks the request.
        return true;
    }

    private String getPostBody(ContentCachingRequestWrapper httpRequest) {
        // Only POST bodies are logged; a GET, for example, logs an empty body. Bytes are decoded
        // with the platform default charset.
        if (HttpMethod.POST.matches(httpRequest.getMethod())) {
            return new String(httpRequest.getContentAsByteArray(), Charset.defaultCharset());
        }
        return "";
    }

    @Override
    public void afterCompletion(HttpServletRequest request,HttpServletResponse response, Object handler, Exception ex){

        servletAttribute().ifPresent(container -> {
            long userId = Optional.ofNullable(UserInfoHolder.get())
                    .map(ITokenUser::getId)
                    .orElse(0L);
            // Relies on preHandle having stored START_TIME for this request, since a null
            // attribute cannot be unboxed. For example, a start of 1000 and a now of 1250 give 250
            // ms.
            long interval = SystemClock.now() - (Long) container._1.getAttribute(LoggingConstants.START_TIME);
            if (log.isDebugEnabled()) {
                // URI and status are printed with no separator, e.g. "[/orders200]".
                log.debug("response[{}{}],accessUserId:{},cost:[{}]ms", container._1.getRequestURI(), container._2.getStatus(), userId, interval);
            }
        });
    }

    private Optional<Tuple2<HttpServletRequest, HttpServletResponse>> servletAttribute() {
        // Returns null when no request is bound to the current thread, for example on a background
        // thread. The caller then gets an empty Optional.
        ServletRequestAttributes attributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            log.warn("not contains servlet container");
            return Optional.empty();
        }
        return Optional.of(Tuple.of(attributes.getRequest(), attributes.getResponse()));
    }
}
