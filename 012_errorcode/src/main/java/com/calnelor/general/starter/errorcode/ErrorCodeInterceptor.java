/*
 * Rewrites the message of outgoing response bodies when a replacement for their error code is
 * configured. Spring calls beforeBodyWrite for each controller response, since supports accepts
 * every one. The advice reads the body's code field by reflection and asks the
 * ErrorCodeConfigRepository bean for a replacement keyed by request path, the current user's
 * tenant and that code. It then writes the replacement into the body's message field in place.
 * Field names come from ErrorCodeContext, and setApplicationContext must run before any response
 * is written.
 */
package com.calnelor.general.starter.errorcode;

import com.calnelor.tenant.security.core.context.UserInfoHolder;

import io.vavr.control.Try;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Rewrites the message field of response bodies according to the configured error codes.
 */
@Conditional(ErrorCodeCondition.class)
@RestControllerAdvice
public class ErrorCodeInterceptor implements ResponseBodyAdvice<Object>, ApplicationContextAware {


  private static final Logger log = LoggerFactory.getLogger(ErrorCodeInterceptor.class);
  private ApplicationContext applicationContext;


  @Override
  public boolean supports(MethodParameter methodParameter,
      Class<? extends HttpMessageConverter<?>> converterType) {
    // Returning true applies the advice to every response; bodies without the code field are
    // skipped later.
    return true;
  }

  @Override
  public Object beforeBodyWrite(Object body, MethodParameter methodParameter,
      MediaType mediaType,
      Class<? extends HttpMessageConverter<?>> converterType, ServerHttpRequest serverHttpRequest,
      ServerHttpResponse serverHttpResponse) {

    // The body is changed in place and the same object returned, so the converter writes the new
    // message; only the URI path, without the query string, is used as the key.
    modifyMessage(serverHttpRequest.getURI().getPath(), body);
    return body;

  }

  private void modifyMessage(String requestPath,Object body) {
    // Null bodies are passed through unchanged.
    if (body == null) {
      return;
    }
    // Only fields declared on the body's own class are found, not inherited ones, and the true
    // flag lets private fields be read.
    Field declaredField = FieldUtils
        .getDeclaredField(body.getClass(), ErrorCodeContext.getInstance().getCodeFieldName(), true);
    // A failed read or a null code value ends the chain with no change; otherwise the code becomes
    // a string, so an Integer 1001 is looked up as "1001".
    Optional.ofNullable(declaredField)
        .map(field -> Try.of(() -> declaredField.get(body)).getOrNull())
        .map(Objects::toString)
        .ifPresent(code -> getMessage(requestPath,code)
            .ifPresent(message -> {
              try {
                FieldUtils.writeField(body, ErrorCodeContext.getInstance().getMessageFieldName(), message,
                    true);
              } catch (IllegalAccessException e) {
                // A failed write is logged and the original message is kept, so the response still
                // goes out.
                log.warn("error code modify message error", e);
              }
            }));
  }

  /**
   * Only the message text of the returned ErrorCode is used.
   */
  private Optional<String> getMessage(String requestPath,String code) {
    // The repository bean is fetched on every call, and the tenant comes from the current
    // request's user context; without a user the message is left as it is.
    return Optional.ofNullable(UserInfoHolder.get()).flatMap(user -> applicationContext.getBean(ErrorCodeConfigRepository.class)
        .getErrorCode(requestPath,user.getTenantCode(),code)).map(ErrorCode::getMessage);
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext)
      throws BeansException {
    this.applicationContext = applicationContext;
  }
}
