/*
 * Spring MVC interceptor that stamps a start time on each request and logs the method, URI, client
 * IP and user id before the handler runs. On completion it logs the status and elapsed
 * milliseconds, and when slow alarms are enabled and the threshold is exceeded it sends a
 * SLOW_HANDLE notice with the current trace id. Both callbacks work on the request and response
 * taken from RequestContextHolder rather than on their parameters, and they do nothing when no
 * servlet attributes are bound to the thread.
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
public class WebRequestSlowNoticeInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(WebRequestSlowNoticeInterceptor.class);
    /**
     * When no AlarmService bean exists, the Optional is empty and sending a notice does nothing.
     */
    @Autowired(required = false)
    Optional<AlarmService> noticeService;
    @Autowired
    private LoggerProperties loggerProperties;
    @Autowired
    private TraceManager traceManager;

    //在controller被访问前被调用
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        //保存本次请求的开始时间
        servletAttribute().ifPresent(container -> {
            HttpServletRequest req = container._1;
            // afterCompletion reads this attribute back by the same key to compute the elapsed
            // time.
            req.setAttribute("interceptorStartTime", SystemClock.now());
            try {
                if (log.isInfoEnabled()){
                    // Falls back to 0 when no user is held or the holder returns null.
                    long userId = Optional.ofNullable(UserInfoHolder.get()).map(ITokenUser::getId).orElse(0L);
                    log.info("request[{} {}],ip:{} userId:{}",req.getMethod(),req.getRequestURI(), IpUtils.getIpAddr(request),userId);
                }
            } catch (Exception e) {
                // A failure while building the log line, such as the user or IP lookup, is logged
                // and does not stop the request.
                log.error("",e);
            }

        });
        // Always returns true, so the handler chain always continues.
        return true;
    }

    //在该次请求结束后被调用
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {

        servletAttribute().ifPresent(container -> {
            long userId = Optional.ofNullable(UserInfoHolder.get()).map(ITokenUser::getId).orElse(0L);
            // Depends on preHandle having stored the start time, because a missing attribute makes
            // the Long unboxing throw. For example, a start of 1000 and a now of 1350 give 350.
            long interval = SystemClock.now() - (Long) container._1.getAttribute("interceptorStartTime");
            if (log.isInfoEnabled()){
                log.info("response[{} {}][{}],ip:{} userId:{},cost:[{}]ms",
                        request.getMethod(),
                        container._1().getRequestURI(),
                        container._2().getStatus(),
                        IpUtils.getIpAddr(request),
                        userId,
                        interval);
            }

            // The comparison is strict: with a threshold of 500, an interval of 500 sends nothing
            // and 501 sends.
            if (loggerProperties.isSlowAlarmEnabled() && loggerProperties.getSlowAlarmLongMillSeconds() < interval) {
                send(request, interval);
            }
        });
    }

    private Optional<Tuple2<HttpServletRequest, HttpServletResponse>> servletAttribute() {
        // The lookup returns null on threads that have no request bound.
        ServletRequestAttributes servletRequestAttribute = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

        if (servletRequestAttribute == null) {
            log.warn("not contains servlet container");
            return Optional.empty();
        }

        return Optional.of(Tuple.of(servletRequestAttribute.getRequest(), servletRequestAttribute.getResponse()));
    }

    private void send(HttpServletRequest request, long queryTime) {
        // With queryTime 750 and a threshold of 500, the interval text reads "750ms (>)500ms".
        this.noticeService.ifPresent(sendNoticeService -> sendNoticeService.sendNotice(
                NotifyId.SLOW_HANDLE,
                (request == null ? "" : request.getRequestURI()),
                traceManager.getTraceId(),
                Tuple.of("interval", queryTime + "ms" + " (>)" + loggerProperties.getSlowAlarmLongMillSeconds() + "ms")
        ));

    }
}
