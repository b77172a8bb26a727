package com.calnelor.xlog.logsender.model;

import com.calnelor.xlog.core.model.impl.UltramanLogEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the xlog library's log sender, which ships log events to the log platform: here
 * each event is written to the application log.
 */
public class LogSender {

    private static final Logger log = LoggerFactory.getLogger(LogSender.class);

    public void send(UltramanLogEvent event) {
        log.info("xlog event: {}", event);
    }
}
