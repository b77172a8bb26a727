/*
 * Holds one notification's settings bound from configuration, with Lombok @Data generating the
 * accessors that senders read, such as keyword and receives.
 */
package com.calnelor.general.alarm.configuration;

import java.util.List;

import lombok.Data;

/**
 * Unset fields keep Java or field defaults: disabled, a 5 second interval, sample 0 and a non-null
 * exception block.
 */
@Data
public class NotifyProperties {
    /**
     * 项目名称，由 AlarmProperties 取通知配置时写入
     */
    private String projectName;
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

    /**
     * 异常告警配置
     */
    private ExceptionAlarmProperties exception = new ExceptionAlarmProperties();

    /**
     * 间隔内重复触发时，每累计 sample 次再告警一次；0 表示间隔内不重复告警
     */
    private int sample;

}
