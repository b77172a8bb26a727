/*
 * Builds robot notice message content from notify properties, a trace id and key value pairs.
 */
package com.calnelor.general.alarm.message.handler.content;

import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.message.handler.ding.RobotMessageRequest;

import io.vavr.Tuple2;

public interface MessageContentTemplate {

    String getNotifyId();

    /**
     * Returns a builder rather than a finished request, and the pairs array may be empty.
     */
    RobotMessageRequest.RobotMessageRequestBuilder buildNoticeMessage(NotifyProperties notifyProperties, String traceId, Tuple2<String, Object>... tuple2s);

}
