/*
 * Adds a trace id to outgoing Feign requests. The header is filled from the trace manager only
 * when the template has no values for it.
 */
package com.calnelor.general.starter.logger.interceptor;

import com.google.common.collect.Lists;
import com.calnelor.general.starter.logger.TraceManager;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Collection;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@AllArgsConstructor
public class GeneralLoggerFeignInterceptor implements RequestInterceptor {
    private final TraceManager traceManager;

    @Override
    public void apply(RequestTemplate template) {
        Collection<String> traceInfo = template.headers().get("gen-traceId");
        // A missing header and an empty value list are treated alike; an id already set by the
        // caller is kept unchanged.
        if (CollectionUtils.isEmpty(traceInfo)) {
            template.header("gen-traceId", Lists.newArrayList(traceManager.getTraceIdIfAbsent()));
        }
    }
}
