/*
 * Spring component TraceManager that mints each new trace id with IdUtil's fast simple UUID.
 */
package com.calnelor.general.starter.logger.core;

import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.general.utils.IdUtil;

import org.springframework.stereotype.Component;

@Component
public class DefaultTraceManager implements TraceManager {

    @Override
    public String genericTraceId() {
        return IdUtil.fastSimpleUUID();
    }
}
