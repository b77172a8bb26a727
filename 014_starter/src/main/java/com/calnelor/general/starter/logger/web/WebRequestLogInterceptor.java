/*
 * Logs each web request at debug level. preHandle stores a "startTime" request attribute and logs
 * the method, URI, user id, query string, POST body and content length. afterCompletion reads that
 * attribute back to log the URI, status, user and elapsed milliseconds. Both get the request and
 * response through servletAttribute, and only warn when no request is bound.
 */
package com.calnelor.general.starter.logger.web;

import com.calnelor.general.starter.logger.web.filter.ServletRequestReadWrapper;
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

/**
 * web请求记录
 */
public class WebRequestLogInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(WebRequestLogInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        servletAttribute().ifPresent(container -> {
            HttpServletRequest httpRequest = container._1();
            String queryString = httpRequest.getQueryString();
            try {
                // Stored before the debug check, so afterCompletion can compute the cost whether
                // or not debug logging was on here.
                httpRequest.setAttribute("startTime",SystemClock.now());
                if (log.isDebugEnabled()) {
                    // A request without a current user logs as user id 0.
                    long userId = Optional.ofNullable(UserInfoHolder.get()).map(ITokenUser::getId).orElse(0l);
                    String bodyLength = ByteUnitFormat.B.to(ByteUnitFormat.K, httpRequest.getContentLength());
                    log.debug("request[{}.{}],accessUserId:{},queryString:{},body:{},bodyLength:{}", httpRequest.getMethod(), httpRequest.getRequestURI()
                    , userId,queryString,getPostBody(httpRequest) ,bodyLength);
                }
            } catch (Exception e) {
                // Any failure while building the log line is logged and swallowed, so the request
                // still proceeds.
                log.error("",e);
            }
        });
        return true;
    }

    /**
     * Returns the body, decoded with the platform default charset, only for POST requests; any
     * other method gives an empty string.
     */
    private String getPostBody(HttpServletRequest httpRequest){
        if(HttpMethod.POST.matches(httpRequest.getMethod())){
            final ServletRequestReadWrapper servletRequestWrapper = new ServletRequestReadWrapper(httpRequest);
            return new String(servletRequestWrapper.getBody(), Charset.defaultCharset());
        } else {
            return "";
        }
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        servletAttribute().ifPresent(container -> {
            long userId = Optional.ofNullable(UserInfoHolder.get()).map(ITokenUser::getId).orElse(0l);
            // Cost is the current time minus the start stored by preHandle, for example 1500 minus
            // 1200 gives 300 ms.
            long interval = (SystemClock.now() - (Long)container._1.getAttribute("startTime"));
            if (log.isDebugEnabled())             log.debug("response[{}{}],accessUserId:{},cost:[{}]ms", container._1().getRequestURI(), container._2().getStatus(), userId, interval);
        });
    }

    private Optional<Tuple2<HttpServletRequest, HttpServletResponse>> servletAttribute(){
        // A null here means the current thread has no bound Spring request, so both callbacks skip
        // their logging.
        final ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if(null == attributes){
            log.warn("not contains servlet container");
            return Optional.empty();
        }
        return Optional.of(Tuple.of(attributes.getRequest(), attributes.getResponse()));
    }
}
