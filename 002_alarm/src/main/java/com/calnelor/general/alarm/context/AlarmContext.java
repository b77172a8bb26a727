/*
 * Static registry that maps each notify platform to its robot sender and each notify id to its
 * message template. Spring fills it once by constructing this component, and the static getters
 * let code outside the container look entries up. Lookups made before construction find empty
 * maps.
 */
package com.calnelor.general.alarm.context;

import com.calnelor.general.alarm.message.NotifyId;
import com.calnelor.general.alarm.message.NotifyPlatform;
import com.calnelor.general.alarm.message.handler.RobotSendMessageHandler;
import com.calnelor.general.alarm.message.handler.content.MessageContentTemplate;
import com.calnelor.general.alarm.service.SendMessageHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class AlarmContext {

    /**
     * 各通知平台的发送器
     */
    private static final Map<NotifyPlatform, RobotSendMessageHandler> senders = new ConcurrentHashMap<>();

    /**
     * 各通知的消息模板，key 为模板的 notifyId
     */
    private static final Map<String, MessageContentTemplate> messageContentTemplates = new ConcurrentHashMap<>();

    /**
     * 由容器中的发送器和消息模板填充
     */
    public AlarmContext(List<RobotSendMessageHandler> robotSendMessageHandlers,
                        List<MessageContentTemplate> templates) {
        // Handlers come in list order, so if two report the same platform, the later one replaces
        // the earlier.
        robotSendMessageHandlers.forEach(handler -> senders.put(handler.notifyPlatform(), handler));
        templates.forEach(template -> messageContentTemplates.put(template.getNotifyId(), template));
    }

    public static RobotSendMessageHandler getSender(NotifyPlatform notifyPlatform) {
        // Returns null for a platform with no registered sender, and the caller has to handle
        // that.
        return senders.get(notifyPlatform);
    }

    /**
     * 没有该 notifyId 的模板时用默认模板
     */
    public static MessageContentTemplate getMessageContentTemplate(String notifyId) {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key.
        MessageContentTemplate template = notifyId == null ? null : messageContentTemplates.get(notifyId);
        // Returns null when neither the requested template nor the default one is registered.
        return template != null ? template : messageContentTemplates.get(NotifyId.DEFAULT_ID);
    }

    private static final Map<String, List<SendMessageHandler>> handlers = new HashMap<>();

    public static List<SendMessageHandler> getHandlers(String notifyId) {
        return handlers.get(notifyId);
    }
}
