package com.calnelor.general.starter.errorcode;

import java.util.Optional;

/**
 * Looks up a replacement for an error code, keyed by request path, tenant code and the code itself;
 * empty means leave the message unchanged.
 */
public interface ErrorCodeConfigRepository {


  /**
   * 返回修改后的错误码
   */
  Optional<ErrorCode> getErrorCode(String requestPath,String tenantCode,String errorCode);
}
