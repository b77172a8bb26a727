/*
 * Adds a trace-id header to outgoing Feign requests so the called service logs under the same
 * trace.
 */
package com.calnelor.general.starter.logger.interceptor;

import com.google.common.collect.Lists;
import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.general.starter.logger.constants.LoggingConstants;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Collection;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@AllArgsConstructor
public class FeignInterceptor implements RequestInterceptor {

    private final TraceManager traceManager;

    @Override
    public void apply(RequestTemplate template) {
        Collection<String> traceInfo = template.headers().get(LoggingConstants.TRACE_ID);
        // An existing header wins; otherwise the MDC id is sent, or a freshly minted one that is
        // not stored back in MDC.
        if(CollectionUtils.isEmpty(traceInfo))
            template.header(LoggingConstants.TRACE_ID, Lists.newArrayList(traceManager.getTraceIdIfAbsent()));
    }
}
