/*
 * Looks up a tenant's replacement error message in Apollo's "errorcode" namespace. The key joins
 * tenant code, HTTP method, request path and error code with colons, so tenant t1, GET, /order and
 * E100 give t1:GET:/order:E100. A missing key gives an empty Optional; otherwise the result is an
 * ErrorCode holding the original code and the configured message.
 */
package com.calnelor.general.starter.errorcode;

import com.ctrip.framework.apollo.ConfigService;

import java.util.Optional;

import org.springframework.http.HttpMethod;

/**
 * 基于Apollo的错误码存储: 命名空间 errorcode, key 为 租户编码:请求方法:请求路径:错误码, value 为替换后的错误信息.
 */
public class ApolloErrorCodeConfigRepository implements ErrorCodeConfigRepository {

    static final String NAMESPACE = "errorcode";

    @Override
    public Optional<ErrorCode> getErrorCode(HttpMethod httpMethod, String requestPath, String tenantCode, String code) {
        String key = String.join(":", tenantCode, String.valueOf(httpMethod), requestPath, code);
        return Optional.ofNullable(ConfigService.getConfig(NAMESPACE).getProperty(key, null))
                .map(message -> new ErrorCode(code, message));
    }
}
