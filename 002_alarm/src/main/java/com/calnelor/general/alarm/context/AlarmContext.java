package com.calnelor.general.alarm.context;

import com.calnelor.general.alarm.service.SendMessageHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmContext {

    /**
     * Plain static HashMap with no writer here, so lookups return null for any notifyId.
     */
    private static final Map<String, List<SendMessageHandler>> handlers = new HashMap<>();

    /**
     * Returns null when the notifyId has no entry.
     */
    public static List<SendMessageHandler> getHandlers(String notifyId) {
        return handlers.get(notifyId);
    }
}
