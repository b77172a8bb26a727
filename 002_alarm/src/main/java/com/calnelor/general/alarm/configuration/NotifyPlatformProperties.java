package com.calnelor.general.alarm.configuration;

import com.calnelor.general.alarm.message.NotifyPlatform;

import lombok.Data;

/**
 * 通知平台配置
 */
@Data
public class NotifyPlatformProperties {
    /**
     * 通知平台
     */
    private NotifyPlatform platform;

    /**
     * 机器人 webhook 地址（含 access_token）
     */
    private String webhook;
}
