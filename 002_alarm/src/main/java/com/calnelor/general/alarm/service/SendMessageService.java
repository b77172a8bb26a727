package com.calnelor.general.alarm.service;

import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.message.handler.ding.ExceptionAlarmContent;

import io.vavr.Tuple2;

/**
 * Delivery side of alarms: the control check and the counting are done before these methods are
 * called.
 */
public interface SendMessageService {

    /**
     * 通知
     * @param notifyProperties
     * @param traceId
     * @param tuple2s 格式{"key","value"}
     *                key : 禁止使用 times
     */
    void sendNotice(NotifyProperties notifyProperties, String traceId, Tuple2<String, Object>... tuple2s);

    /**
     * 发送异常告警
     * @param notifyProperties
     * @param traceId
     * @param exceptionAlarmContent
     */
    void alarm(NotifyProperties notifyProperties, String traceId, ExceptionAlarmContent exceptionAlarmContent);

}
