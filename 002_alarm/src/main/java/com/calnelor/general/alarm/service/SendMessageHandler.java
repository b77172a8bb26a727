/*
 * Empty marker interface whose lists AlarmContext keeps per notify id.
 */
package com.calnelor.general.alarm.service;

public interface SendMessageHandler {
}
