package com.calnelor.monitoring.service.infrastructure.port;

/**
 * 告警服务接口
 */
public interface AlarmService {

    /**
     * 报警
     *
     * @param code 代码等级
     * @param e    异常
     * @param args 参数
     */
    void warning(String code, Exception e, Object... args);
}
