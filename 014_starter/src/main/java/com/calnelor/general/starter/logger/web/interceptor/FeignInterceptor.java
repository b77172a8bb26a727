/*
 * Feign request interceptor that copies the current trace id into a "traceId" header on each
 * outgoing call.
 */
package com.calnelor.general.starter.logger.web.interceptor;

import com.calnelor.general.starter.logger.web.TraceIdUtils;

import feign.RequestInterceptor;
import feign.RequestTemplate;

public class FeignInterceptor implements RequestInterceptor {
    @Override
    public void apply(RequestTemplate requestTemplate) {
        // With no id in the MDC, a freshly generated one is sent.
        requestTemplate.header("traceId", TraceIdUtils.getTraceId());
    }
}
