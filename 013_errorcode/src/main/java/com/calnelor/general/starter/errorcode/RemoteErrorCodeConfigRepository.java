/*
 * Answers every error-code lookup with empty, so the interceptor leaves messages unchanged. It
 * also builds a Guava loading cache keyed by string, with a size bound and a refresh period.
 */
package com.calnelor.general.starter.errorcode;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;

public class RemoteErrorCodeConfigRepository implements ErrorCodeConfigRepository {

  private static final Logger log = LoggerFactory.getLogger(RemoteErrorCodeConfigRepository.class);
  /**
   * At most 500 entries are kept, and an entry read ten minutes or more after being written is
   * reloaded through load.
   */
  LoadingCache<String, ErrorCode> cache = CacheBuilder.newBuilder()
      .refreshAfterWrite(10, TimeUnit.MINUTES)
      .maximumSize(500)
      .build(new CacheLoader<String, ErrorCode>() {
        @Override
        public ErrorCode load(String appKey) {
          return getEntryFromDB(appKey);
        }

        private ErrorCode getEntryFromDB(String key) {
          // Each cache miss or refresh logs the key it loads.
          log.info("load entry info from db!entry:{}", key);

          return null;
        }
      }); //CacheBuilder

  @Override
  public Optional<ErrorCode> getErrorCode(HttpMethod httpMethod, String requestPath,String tenantCode, String errorCode) {
    return Optional.empty();
  }
}
