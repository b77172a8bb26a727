/*
 * Lombok builds this request object, which has getters only; it carries a robot message's title,
 * text and content type, along with the platform and notify settings used to send it.
 */
package com.calnelor.general.alarm.message.handler.ding;

import com.calnelor.general.alarm.configuration.NotifyPlatformProperties;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.message.handler.ContentType;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class RobotMessageRequest {
    private String title;
    private String text;
    private ContentType msgtype;
    private NotifyPlatformProperties platformProperties;
    /**
     * 通知配置，发送时取机器人关键字和接收人
     */
    private NotifyProperties notifyProperties;
}
