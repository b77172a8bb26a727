package com.calnelor.general.starter.errorcode;

import java.util.Optional;

import org.springframework.http.HttpMethod;

/**
 * 错误码存储.
 */
public interface ErrorCodeConfigRepository {

    /**
     * 获取错误码配置.
     * @param httpMethod
     * @param requestPath
     * @param tenantCode
     * @param code
     * @return
     */
    Optional<ErrorCode> getErrorCode(HttpMethod httpMethod, String requestPath, String tenantCode, String code);
}
