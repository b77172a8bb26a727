/*
 * Lists the two robot message formats, plain text and markdown.
 */
package com.calnelor.general.alarm.message.handler;

/**
 * 机器人消息类型
 */
public enum ContentType {

    TEXT,

    MARKDOWN
}
