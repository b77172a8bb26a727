/*
 * Declares how a robot message request is sent through one notify platform.
 */
package com.calnelor.general.alarm.message.handler;

import com.calnelor.general.alarm.message.NotifyPlatform;
import com.calnelor.general.alarm.message.handler.ding.RobotMessageRequest;

public interface RobotSendMessageHandler {


    /**
     * Names the platform this handler serves.
     */
    NotifyPlatform notifyPlatform();

    void execute(RobotMessageRequest robotMessageRequest);

}
