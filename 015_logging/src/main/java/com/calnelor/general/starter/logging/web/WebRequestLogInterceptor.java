/*
 * Logs each web request at debug level on entry, and its status and elapsed time on completion.
 * Both callbacks take the request and response from Spring's thread-bound request attributes. They
 * share the start timestamp through the request attribute startTime, which preHandle sets and
 * afterCompletion reads.
 */
package com.calnelor.general.starter.logging.web;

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
import org.springframework.http.HttpMethod;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.util.ContentCachingRequestWrapper;

@Slf4j
public class WebRequestLogInterceptor implements HandlerInterceptor {

  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
    // Runs only when a servlet request is bound to the current thread.
    servletAttribute().ifPresent(container -> {

      final ContentCachingRequestWrapper httpRequest = new ContentCachingRequestWrapper(container._1);

      final String queryString = httpRequest.getQueryString();

      try {
        // The wrapper delegates setAttribute to the wrapped request, so afterCompletion sees this
        // value on the same underlying request.
        httpRequest.setAttribute("startTime", SystemClock.now());
        if (log.isDebugEnabled()) {

          // Falls back to 0 when no user is held.
          final long userId = Optional.ofNullable(UserInfoHolder.get()).map(ITokenUser::getId).orElse(0L);

          final String bodyLength = ByteUnitFormat.B.to(ByteUnitFormat.K, httpRequest.getContentLength());

          log.debug("genInterceptor webRequest[{}.{}],accessUserId:{},queryString:{},body:{},bodyLength:{}",
              httpRequest.getMethod(), httpRequest.getRequestURI(), userId, queryString, getPostBody(httpRequest), bodyLength);
        }
      } catch (Exception e) {
        // Logging failures are swallowed so they never block the request.
        log.error("",e);
      }
    });

    // Always true, so the handler chain always continues.
    return true;
  }

  /**
   * For POST, decodes the cached body with the platform default charset; every other method yields
   * an empty string.
   */
  private String getPostBody(ContentCachingRequestWrapper httpRequest) {
    if (HttpMethod.POST.matches(httpRequest.getMethod())) {
      return new String(httpRequest.getContentAsByteArray(), Charset.defaultCharset());
    }

    return "";
  }

  @Override
  public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
    servletAttribute().ifPresent(container -> {
      final long userId = Optional.ofNullable(UserInfoHolder.get()).map(ITokenUser::getId).orElse(0L);
      // Subtracts the start time stored by preHandle from the current time.
      final long interval = SystemClock.now() - (long) container._1.getAttribute("startTime");

      if (log.isDebugEnabled()) {
        // URI and status have no separator, so /api/files with status 200 prints as
        // [/api/files200].
        log.debug("genInterceptor webResponse[{}{}],accessUserId:{},cost:[{}]ms",
            container._1.getRequestURI(), container._2.getStatus(), userId, interval);
      }
    });
  }

  /**
   * Returns empty, with a warning, when no request attributes are bound to the thread.
   */
  private Optional<Tuple2<HttpServletRequest, HttpServletResponse>> servletAttribute() {
    final ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    if (attributes == null) {
      log.warn("not contains servlet container");
      return Optional.empty();
    }

    return Optional.of(Tuple.of(attributes.getRequest(), attributes.getResponse()));
  }
}
