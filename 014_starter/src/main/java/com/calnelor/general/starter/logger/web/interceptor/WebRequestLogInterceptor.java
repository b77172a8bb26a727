/*
 * Spring MVC interceptor that logs each handled request twice: on entry with the caller's IP and
 * user ID, and on completion with the status and elapsed time. Both hooks look up the current
 * request through RequestContextHolder. preHandle stores a start time as a request attribute, and
 * afterCompletion reads it back to compute the cost. When slow-request alarms are enabled and the
 * cost exceeds the configured threshold, a SLOW_HANDLE notice with the URI and current trace ID is
 * sent through AlarmService, if one is available.
 */
package com.calnelor.general.starter.logger.web.interceptor;

import com.calnelor.general.alarm.message.NotifyId;
import com.calnelor.general.alarm.service.AlarmService;
import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.general.starter.logger.configuration.LoggerProperties;
import com.calnelor.general.starter.logger.util.IpUtils;
import com.calnelor.general.utils.lang.SystemClock;
import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.tenant.security.token.domain.ITokenUser;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class WebRequestLogInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(WebRequestLogInterceptor.class);

    /**
     * Spring injects an empty Optional when no AlarmService bean exists, and slow requests are
     * then only logged.
     */
    @Autowired(required = false)
    Optional<AlarmService> noticeService;

    @Autowired
    private LoggerProperties loggerProperties;
    @Autowired
    private TraceManager traceManager;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        servletAttribute().ifPresent(container -> {
            HttpServletRequest httpRequest = container._1;
            httpRequest.setAttribute("interceptorStartTime", SystemClock.now());
            try {
                if (log.isInfoEnabled()) {
                    // Falls back to 0 when UserInfoHolder has no user for this request.
                    long userId = Optional.ofNullable(UserInfoHolder.get()).map(ITokenUser::getId).orElse(0L);
                    log.info("request[{} {}],ip:{} userId:{}", httpRequest.getMethod(), httpRequest.getRequestURI(), IpUtils.getIpAddr(request), userId);
                }
            } catch (Exception e) {
                log.error("",e);
            }
        });

        // Always true, so the interceptor never stops a request from reaching its handler.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {

        servletAttribute().ifPresent(container -> {
            long userId = Optional.ofNullable(UserInfoHolder.get()).map(ITokenUser::getId).orElse(0L);
            // The start time comes from the thread-bound request, the same object preHandle wrote
            // the attribute to.
            long interval = SystemClock.now() - (long) container._1.getAttribute("interceptorStartTime");
            if (log.isInfoEnabled()) {
                log.info("response[{} {}][{}],ip:{} userId:{},cost:[{}]ms", request.getMethod(), container._1().getRequestURI(), container._2.getStatus(), IpUtils.getIpAddr(request), userId, interval);
            }
            //alarm slow request
            if (loggerProperties.isSlowAlarmEnabled()) {
                // Strictly greater than the threshold: with a 3000 ms threshold, a 3000 ms request
                // sends nothing, while a 3001 ms request sends a notice whose interval reads
                // 3001ms (>)3000ms.
                if (loggerProperties.getSlowAlarmLongMillSeconds() < interval) {
                    send(request, interval);
                }
            }
        });

    }

    private Optional<Tuple2<HttpServletRequest, HttpServletResponse>> servletAttribute() {
        // Returns empty when no request is bound to the current thread, and both hooks then skip
        // all their work.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (servletRequestAttributes == null) {
            log.warn("not contains servlet container");
            return Optional.empty();
        }
        return Optional.of(Tuple.of(servletRequestAttributes.getRequest(), servletRequestAttributes.getResponse()));
    }

    private void send(HttpServletRequest request, long queryTime) {
        noticeService.ifPresent(service -> {
            String requestURI = request == null ? "" : request.getRequestURI();
            service.sendNotice(NotifyId.SLOW_HANDLE, requestURI, traceManager.getTraceId(),
                    Tuple.of("interval", queryTime + "ms (>)" + loggerProperties.getSlowAlarmLongMillSeconds() + "ms")
            );
        });
    }

}
