/*
 * Takes new trace ids from xlog's LogContext, so MDC and xlog carry the same id.
 */
package com.calnelor.general.starter.logger.adapter;

import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.xlog.core.model.LogContext;

/**
 * 兼容 xlog TraceId 上下文
 *
 */
public class XlogTraceManager implements TraceManager {

    @Override
    public String genericTraceId(){
        return LogContext.getTraceId();
    }
}
