/*
 * Sends an alarm to a DingTalk robot. It builds a map-shaped JSON body from a RobotMessageRequest
 * and POSTs it to the platform's webhook through RestTemplate. Because it reports
 * NotifyPlatform.DING, AlarmContext files it under that platform. A missing keyword is prepended,
 * receivers are mentioned by mobile number, and a non-zero errcode is logged rather than thrown.
 */
package com.calnelor.general.alarm.service;

import com.calnelor.general.alarm.configuration.NotifyPlatformProperties;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.message.NotifyPlatform;
import com.calnelor.general.alarm.message.handler.ContentType;
import com.calnelor.general.alarm.message.handler.RobotSendMessageHandler;
import com.calnelor.general.alarm.message.handler.ding.RobotMessageRequest;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 钉钉机器人消息发送：按 ContentType 发送 text 或 markdown 消息到配置的 webhook
 */
@Component
public class DingSendMessageHandler implements RobotSendMessageHandler {

    private static final Logger log = LoggerFactory.getLogger(DingSendMessageHandler.class);

    private final RestTemplate restTemplate = new RestTemplate();

    @Override
    public NotifyPlatform notifyPlatform() {
        return NotifyPlatform.DING;
    }

    @Override
    public void execute(RobotMessageRequest robotMessageRequest) {
        NotifyPlatformProperties platformProperties = robotMessageRequest.getPlatformProperties();
        NotifyProperties notifyProperties = robotMessageRequest.getNotifyProperties();
        // A null notifyProperties means no keyword is added and nobody is mentioned.
        String keyword = notifyProperties == null ? null : notifyProperties.getKeyword();
        String receives = notifyProperties == null ? null : notifyProperties.getReceives();

        // 机器人设置了关键字时，消息中必须含有该关键字
        String text = robotMessageRequest.getText();
        if (StringUtils.isNotBlank(keyword) && !StringUtils.contains(text, keyword)) {
            // For example, keyword "alarm" and text "disk full" become "alarm\n\ndisk full", so
            // the keyword sits in its own paragraph.
            text = keyword + "\n\n" + text;
        }
        Map<String, Object> content = new HashMap<>();
        Map<String, Object> message = new HashMap<>();
        // Any msgtype other than MARKDOWN, including null, is sent as plain text.
        if (robotMessageRequest.getMsgtype() == ContentType.MARKDOWN) {
            content.put("title", robotMessageRequest.getTitle());
            content.put("text", text);
            message.put("msgtype", "markdown");
            message.put("markdown", content);
        } else {
            content.put("content", text);
            message.put("msgtype", "text");
            message.put("text", content);
        }
        Map<String, Object> at = new HashMap<>();
        // StringUtils.split drops empty tokens, so " a, b" yields ["a","b"], "a,,b" yields two
        // entries, and null receives yield an empty list.
        at.put("atMobiles", Arrays.stream(StringUtils.split(StringUtils.defaultString(receives), ','))
                .map(String::trim).collect(Collectors.toList()));
        at.put("isAtAll", false);
        message.put("at", at);

        // A null webhook makes URI.create throw, and HTTP error statuses raise RestClientException
        // by default, so both reach the caller.
        Map<?, ?> response = restTemplate.postForObject(URI.create(platformProperties.getWebhook()), message, Map.class);
        // String.valueOf accepts either numeric 0 or "0", and a missing errcode becomes "null",
        // which is logged.
        if (response == null || !"0".equals(String.valueOf(response.get("errcode")))) {
            log.warn("ding robot send fail, response:{}", response);
        }
    }
}
