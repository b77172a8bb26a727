/*
 * Sends notices and exception alarms, both marked @AsyncAlarm, to every platform listed on a
 * NotifyProperties. For each platform entry, AlarmContext supplies the sender by platform name.
 * Notices take their text and format from the template that AlarmContext returns for the notifyId;
 * alarms use the exception content's own text.
 */
package com.calnelor.general.alarm.message.handler;

import com.calnelor.general.alarm.base.annotation.AsyncAlarm;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.context.AlarmContext;
import com.calnelor.general.alarm.message.handler.ding.ExceptionAlarmContent;
import com.calnelor.general.alarm.message.handler.ding.RobotMessageRequest;
import com.calnelor.general.alarm.service.SendMessageService;

import io.vavr.Tuple2;

import org.springframework.stereotype.Component;

@Component
public class RobotSendMessageService implements SendMessageService {
    @Override
    @AsyncAlarm
    public void sendNotice(NotifyProperties notifyProperties, String traceId, Tuple2<String, Object>... tuple2s) {
        // The template builds a new builder for each platform, so each sender gets its own request
        // carrying that platform's properties.
        notifyProperties.getPlatforms().forEach(p -> AlarmContext.getSender(p.getPlatform())
                .execute(AlarmContext.getMessageContentTemplate(notifyProperties.getNotifyId())
                        .buildNoticeMessage(notifyProperties, traceId, tuple2s)
                        .platformProperties(p)
                        .notifyProperties(notifyProperties)
                        .build()));
    }

    @Override
    @AsyncAlarm
    public void alarm(NotifyProperties notifyProperties, String traceId, ExceptionAlarmContent exceptionAlarmContent) {
        // Alarms bypass any template and set no message type here; only the text, platform and
        // config are filled in.
        notifyProperties.getPlatforms().forEach(p -> AlarmContext.getSender(p.getPlatform())
                .execute(RobotMessageRequest.builder()
                        .text(exceptionAlarmContent.createText())
                        .platformProperties(p)
                        .notifyProperties(notifyProperties)
                        .build()));
    }
}
