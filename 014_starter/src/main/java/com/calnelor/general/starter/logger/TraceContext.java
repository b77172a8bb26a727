/*
 * Static lookup of the current trace id through the context's TraceManager bean.
 */
package com.calnelor.general.starter.logger;

import com.calnelor.general.common.ApplicationContextHolder;

public class TraceContext {

    public static String getTraceId(){
        return ApplicationContextHolder.getBean(TraceManager.class).getTraceId();
    }
}
