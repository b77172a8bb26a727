/*
 * Pairs the rendered alert text with the notify platform settings, built through the Lombok
 * builder.
 */
package com.calnelor.general.alarm.message.handler;

import com.calnelor.general.alarm.configuration.NotifyPlatformProperties;

import lombok.Builder;
import lombok.Getter;

@Builder(toBuilder = false)
@Getter
public class RobotMessageRequest {

    private String text;

    private NotifyPlatformProperties platformProperties;

}
