package com.calnelor.general.alarm.configuration;

import java.util.List;

import lombok.Data;

/**
 * One notify entry under xforce.gen-tool.alarm.notifies; intervalSeconds defaults to 5 when unset.
 */
@Data
public class NotifyProperties {
    /**
     * 通知名称
     */
    private String notifyId;
    /**
     * 通知标签
     */
    private String tag;
    /**
     * 是否启用
     */
    private boolean enabled;

    /**
     * 机器人关键字
     */
    private String keyword;

    /**
     * 告警间隔，单位秒
     */
    private Integer intervalSeconds = 5;

    /**
     * 通知接收人
     */
    private String receives;

    /**
     * 通知平台
     */
    private List<NotifyPlatformProperties> platforms;

}
