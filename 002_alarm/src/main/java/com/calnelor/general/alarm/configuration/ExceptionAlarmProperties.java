package com.calnelor.general.alarm.configuration;

import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;

/**
 * 异常告警配置
 *
 */
@Data
public class ExceptionAlarmProperties {

    /**
     * 需要输出堆栈信息的包路径
     */
    private String includeStackTracePackages = "com.calnelor";

    /**
     * 不接收该异常告警
     */
    private List<String> excludeExceptions = new LinkedList<>();

    /**
     * 不接收异常消息为该内容的异常
     */
    private List<String> excludeExceptionMessages = Lists.newArrayList("Broken pipe");
}
