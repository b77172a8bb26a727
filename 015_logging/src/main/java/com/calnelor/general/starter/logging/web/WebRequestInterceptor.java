/*
 * Logs each web request when it arrives and again when it completes, and tags the thread with a
 * traceId. Both callbacks take the request and response from the thread-bound request context
 * through servletAttribute, not from their own parameters. preHandle stores a startTime attribute,
 * reuses or creates the MDC traceId, logs method, URI, user id, query string and, for POST, the
 * cached body, then echoes the traceId as a response header. afterCompletion clears the traceId,
 * reads startTime back and logs the status and cost, so it relies on preHandle having run first
 * for the same request.
 */
package com.calnelor.general.starter.logging.web;

import com.calnelor.general.starter.logging.configuration.RecordProperties;
import com.calnelor.general.utils.IdUtil;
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

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * web request record
 */
@Slf4j
public class WebRequestInterceptor implements HandlerInterceptor {

  /**
   * Only its level is read; "debug" in any case sends both log lines to debug, and any other value
   * sends them to info.
   */
  private RecordProperties recordProperties;

  @Override
  public boolean preHandle(HttpServletRequest request,
                           HttpServletResponse response,
                           Object handler) {
    // When no request is bound to the thread, nothing is logged or set, and the request still
    // proceeds.
    servletAttribute().ifPresent(httpServletRequestHttpServletResponseTuple2 -> {
      ContentCachingRequestWrapper httpRequest = new ContentCachingRequestWrapper(
              httpServletRequestHttpServletResponseTuple2._1
      );
      HttpServletResponse httpResponse = httpServletRequestHttpServletResponseTuple2._2;
      // format content length
      String bodyLength = ByteUnitFormat.B.to(
              ByteUnitFormat.K, httpRequest.getContentLength()
      );
      String postMethod = "POST";
      String queryString = httpRequest.getQueryString();
      String bodyString = null;
      // The thread's traceId in MDC when it already carries one, else a new one below.
      String traceId = MDC.get("traceId");
      try {
        // The wrapper passes attributes through to the wrapped request, so afterCompletion can
        // read startTime from the request without the wrapper.
        httpRequest.setAttribute("startTime", SystemClock.now());
        // request dump trace id for header
        if (null == MDC.get("traceId")) {
          traceId = IdUtil.fastSimpleUUID();
          MDC.put("traceId", traceId);
        }

        // request dump determine POST request
        if (postMethod.equalsIgnoreCase(httpRequest.getMethod())) {
          // Only POST bodies are logged, decoded with the platform default charset from whatever
          // bytes the wrapper has cached.
          bodyString = new String(httpRequest.getContentAsByteArray(), Charset.defaultCharset());
        }

        // request dump accessUserId
        long userId = Optional
                .ofNullable(UserInfoHolder.get())
                .map(ITokenUser::getId)
                .orElse(0L);

        if (StringUtils.equalsIgnoreCase("debug", recordProperties.getLevel())) {
          log.debug(
                  "genInterceptor webRequest[{}.{}],accessUserId:{},queryString:{},"
                          + "body:{},bodyLength:{}" ,
                  httpRequest.getMethod(),
                  httpRequest.getRequestURI(),
                  userId,
                  queryString,
                  bodyString,
                  bodyLength
          );
        } else {
          log.info(
                  "genInterceptor webRequest:[{}.{}],accessUserId:{},queryString:{},body:{},"
                          + "bodyLength:{}",
                  httpRequest.getMethod(),
                  httpRequest.getRequestURI(),
                  userId,
                  queryString,
                  bodyString,
                  bodyLength
          );
        }

        // response add trace id for header
        httpResponse.setHeader("traceId", traceId);
      } catch (Exception e) {
        // Failures while logging are only logged, so logging problems never block the request.
        log.error("", e);
      }
    });
    return true;
  }

  @Override
  public void afterCompletion(HttpServletRequest request,
                              HttpServletResponse response,
                              Object handler,
                              Exception ex) {
    // clean traceId
    MDC.remove("traceId");
    servletAttribute().ifPresent(httpServletRequestHttpServletResponseTuple2 -> {
      long userId = Optional
              .ofNullable(UserInfoHolder.get())
              .map(ITokenUser::getId)
              .orElse(0L);
      // resolve request cost time
      long startTime = (long) httpServletRequestHttpServletResponseTuple2
              ._1
              .getAttribute("startTime");
      // The cost is in milliseconds: for a start of 1000 and a now of 1250, cost is 250.
      long interval = SystemClock.now() - startTime;
      if (StringUtils.equalsIgnoreCase("debug", recordProperties.getLevel())) {
        log.debug(
                "genInterceptor webResponse[{}{}],accessUserId:{},cost:[{}]ms",
                httpServletRequestHttpServletResponseTuple2._1.getRequestURI(),
                httpServletRequestHttpServletResponseTuple2._2.getStatus(),
                userId,
                interval
        );
      } else {
        log.info(
                "genInterceptor webResponse:[{}{}],accessUserId:{},cost:[{}]ms",
                httpServletRequestHttpServletResponseTuple2._1.getRequestURI(),
                httpServletRequestHttpServletResponseTuple2._2.getStatus(),
                userId,
                interval
        );
      }
    });
  }

  /**
   * Returns the request and response bound to the current thread, or empty with a warning when the
   * thread has no request context, such as outside a servlet request.
   */
  private Optional<Tuple2<HttpServletRequest, HttpServletResponse>> servletAttribute() {
    ServletRequestAttributes attributes =
            (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    if (attributes == null) {
      log.warn("not contains servlet container");
      return Optional.empty();
    }
    return Optional.of(
            Tuple.of(attributes.getRequest(), attributes.getResponse())
    );
  }

  public WebRequestInterceptor(RecordProperties recordProperties) {
    this.recordProperties = recordProperties;
  }
}
