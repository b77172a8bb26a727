/*
 * Rewrites the error message in each response body before it is written. It reads the code field
 * from the body by reflection and looks the code up for the request method, path and current
 * tenant. If a message is found, it writes it back into the body's message field. The field names
 * come from ErrorCodeContext. The repository bean is chosen from the configured RepositoryType on
 * every lookup.
 */
package com.calnelor.general.starter.errorcode;

import com.google.common.base.Verify;
import com.calnelor.tenant.security.core.context.UserInfoHolder;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@ConditionalOnProperty(prefix = ErrorCodeConfiguration.PREFIX ,name="enabled",havingValue="true")
@RestControllerAdvice
public class ErrorCodeInterceptor implements ResponseBodyAdvice<Object>,ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(ErrorCodeInterceptor.class);

    /**
     * Held so that the repository can be looked up from the context on each call, not injected
     * once.
     */
    private ApplicationContext applicationContext;

    @Autowired
    private ErrorCodeConfiguration errorCodeConfiguration;

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Advice applies to every return type whenever the enabled property is true.
        return errorCodeConfiguration.isEnabled();
    }

    @Override
    public Object beforeBodyWrite(Object body,
                                  MethodParameter returnType,
                                  MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request,
                                  ServerHttpResponse response) {

        // The body is changed in place and the same object is returned, so serialization sees the
        // new message.
        modifyMessage(request.getMethod(), request.getURI().getPath(), body);

        return body;
    }


    /**
     * 修改返回内容.
     *
     * @param body
     */
    private void modifyMessage(HttpMethod httpMethod, String requestPath, Object body) {
        if (body == null) {
            return;
        }

        // FieldUtils.getDeclaredField only searches the body's own class, so a code field
        // inherited from a superclass is not found. Passing true forces access to private fields.
        Field declaredField = FieldUtils.getDeclaredField(body.getClass(), ErrorCodeContext.getInstance().getCodeFieldName(), true);
        // A missing field or a null value ends here. Otherwise the value becomes text, for example
        // an Integer 404 becomes "404" for the lookup.
        Optional.ofNullable(declaredField).map(field -> ReflectionUtils.getField(field, body))
                .map(Objects::toString)
                .ifPresent(code -> {getMessage(httpMethod, requestPath, code)
                    .ifPresent(message -> {
                        try {
                            // The message field is written by name with forced access. A write
                            // failure is only logged, and the response is still sent unchanged.
                            FieldUtils.writeField(body, ErrorCodeContext.getInstance().getMessageFieldName(), message, true);
                        } catch (IllegalAccessException e) {
                            log.warn("error code modify message error", e);
                        }
                    });
                } );
    }


    private Optional<String> getMessage(HttpMethod httpMethod, String requestPath, String code) {

        // The current user's tenant code is part of every lookup; without a user in
        // UserInfoHolder the message is left as it is.
        return Optional.ofNullable(UserInfoHolder.get()).flatMap(user -> errorCodeConfigRepository()
                .getErrorCode(httpMethod, requestPath, user.getTenantCode(), code))
                .map(ErrorCode::getMessage);

    }


    private ErrorCodeConfigRepository errorCodeConfigRepository() {
        RepositoryType repositoryType = errorCodeConfiguration.getRepositoryType();
        ErrorCodeConfigRepository repository = null;

        // A null repositoryType makes this switch throw NullPointerException before any lookup.
        switch (repositoryType) {
            case REMOTE:
                repository = applicationContext.getBean(RemoteErrorCodeConfigRepository.class);
                break;
            case APOLLO:
                repository = applicationContext.getBean(ApolloErrorCodeConfigRepository.class);
                break;
            case LOCAL:
                Map<String,ErrorCodeConfigRepository> repositoryMap = applicationContext.getBeansOfType(ErrorCodeConfigRepository.class);

                // LOCAL expects exactly three repository beans in the context, or a
                // VerifyException is thrown.
                Verify.verify(repositoryMap.size() == 3, "ErrorCodeConfigRepository instance size not match 3");

                // Beans are excluded by bean name, so the Apollo and Remote repositories are
                // dropped only when they are registered under their fully qualified class names.
                // The first remaining bean is used.
                repository = repositoryMap.entrySet()
                        .stream()
                        .filter(entry ->
                            //排除以下实例:
                            !StringUtils.equalsAny(entry.getKey()
                                ,ApolloErrorCodeConfigRepository.class.getName(),RemoteErrorCodeConfigRepository.class.getName())
                        )
                        .findFirst()
                        .map(Map.Entry::getValue)
                        .orElse(null);
                break;
            default:
                break;
        }

        // A null result from the default branch or from an empty LOCAL filter becomes a
        // VerifyException here.
        Verify.verifyNotNull(repository,"not found ErrorCodeConfigRepository,check errorcode.repositoryType config");

        return repository;
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
