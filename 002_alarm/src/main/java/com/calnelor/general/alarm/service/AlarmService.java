/*
 * Sends exception alarms and key-value notices. Each call loads notify settings from
 * AlarmProperties and asks AlarmControlHandler whether to send. If sending is allowed, the
 * handler's returned count goes to SendMessageService with the message. Any Exception raised along
 * the way is logged and not rethrown to the caller.
 */
package com.calnelor.general.alarm.service;

import com.google.common.collect.Lists;
import com.calnelor.general.alarm.configuration.AlarmProperties;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.message.controller.AlarmControlHandler;
import com.calnelor.general.alarm.message.handler.ding.ExceptionAlarmContent;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.util.List;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class AlarmService {

    private static final Logger log = LoggerFactory.getLogger(AlarmService.class);

    private final AlarmProperties alarmProperties;
    private final AlarmControlHandler alarmControlHandler;
    private final SendMessageService sendMessageService;

    /**
     * Exception alarms always use the settings under the fixed id "exception-notify-id". That
     * entry's stack-trace package list shapes the alarm content.
     */
    public void alarm(String traceId, Throwable error, Object... args) {
        try {
            //发送默认的
            NotifyProperties notifyProperties = alarmProperties.getNotifyProperties("exception-notify-id");

            //消息内容
            ExceptionAlarmContent exceptionAlarmContent = new ExceptionAlarmContent(
                    notifyProperties
                    , traceId
                    , error
                    , notifyProperties.getException().getIncludeStackTracePackages()
                    , args);
            // _1 decides whether to send; _2 is stored on the content through setTimes before
            // sending.
            Tuple2<Boolean, Integer> sendAlarm = alarmControlHandler.isSendAlarm(exceptionAlarmContent, notifyProperties);
            if (!sendAlarm._1) return;
            exceptionAlarmContent.setTimes(sendAlarm._2);
            sendMessageService.alarm(notifyProperties, traceId, exceptionAlarmContent);
        } catch (Exception exception) {
            log.error("general tool alarm error",exception);
        }
    }

    /**
     * This public entry only delegates to _sendNotice.
     */
    public void sendNotice(String notifyId, String notifyKey, String traceId, Tuple2<String, Object>... tuple2s) {
        this._sendNotice(notifyId,notifyKey,traceId,tuple2s);
    }

    private void _sendNotice(String notifyId, String notifyKey, String traceId, Tuple2<String, Object>... tuple2s) {
        try {
            NotifyProperties notifyProperties = alarmProperties.getNotifyProperties(notifyId);

            // Notices are throttled by the notifyKey string rather than by message content.
            Tuple2<Boolean, Integer> sendAlarm = alarmControlHandler.isSendAlarm(notifyKey, notifyProperties);
            if (!sendAlarm._1) {
                //没有发送
                log.info("Notify is under controller not send,request notifyId:{},found notifyId:{},notifyKey:{}",notifyId,notifyProperties.getNotifyId(),notifyKey);
                return;
            }
            // The varargs array is copied into a growable list so "times" can be appended last.
            // This is why callers must not pass a "times" key themselves.
            List<Tuple2<String, Object>> list = Lists.newArrayList(tuple2s);
            list.add(Tuple.of("times", sendAlarm._2));
            sendMessageService.sendNotice(notifyProperties, traceId, list.toArray(new Tuple2[]{}));
        } catch (Exception e) {
            log.error("general tool notice error",e);
        }
    }
}
