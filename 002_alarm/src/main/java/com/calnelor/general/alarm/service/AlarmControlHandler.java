package com.calnelor.general.alarm.service;

/**
 * isAlarm always returns false, so callers never alarm through this check.
 */
public class AlarmControlHandler {

    /**
     * 判断是否需要预警
     * @return 是否需要预警
     */
    public boolean isAlarm(){
        // 暂时都返回不需要告警
        return false;
    }
}
