/*
 * Holds a TraceManager injected through its constructor and defines no other behaviour.
 */
package com.calnelor.general.starter.logger.interceptor;

import com.calnelor.general.starter.logger.TraceManager;

import lombok.AllArgsConstructor;

/**
 * 不实现适配
 *
 */
@AllArgsConstructor
public class FeignOkHttpInterceptor {

    private final TraceManager traceManager;
}
