/*
 * Holds fixed string keys for alarm message content; keys compare case-sensitively.
 */
package com.calnelor.general.alarm.message.handler.content;

public class AlarmConstants {

    public static final String ALARM_TIMES = "times";

    /**
     * 启动检测
     */
    public static final String HEALTH_INFO = "health";

}
