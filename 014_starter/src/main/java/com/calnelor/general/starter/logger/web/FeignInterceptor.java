/*
 * Adds the value of TraceIdUtils.getTraceId() as a "traceId" header to every outgoing Feign
 * request.
 */
package com.calnelor.general.starter.logger.web;

import feign.RequestInterceptor;
import feign.RequestTemplate;

/**
 * feign拦截器,将traceId通过header传递
 */
public class FeignInterceptor implements RequestInterceptor {

    @Override
    public void apply(RequestTemplate requestTemplate) {
        requestTemplate.header("traceId",TraceIdUtils.getTraceId());
    }
}
