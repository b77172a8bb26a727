/*
 * Spring application event that hands the dynamic thread pool properties to listeners such as
 * DynamicThreadPoolRefreshListener.
 */
package com.calnelor.general.executor.refresher.event;

import com.calnelor.general.executor.thread.configuration.DynamicThreadPoolProperties;

import org.springframework.context.ApplicationEvent;

/**
 * 动态线程池配置已刷新, 携带重新绑定后的配置
 */
public class ConfigDynamicRefreshEvent extends ApplicationEvent {

    /**
     * A reference to the properties object, not a copy of its values.
     */
    private final DynamicThreadPoolProperties dynamicThreadPoolProperties;

    public ConfigDynamicRefreshEvent(Object source, DynamicThreadPoolProperties dynamicThreadPoolProperties) {
        super(source);
        this.dynamicThreadPoolProperties = dynamicThreadPoolProperties;
    }

    public DynamicThreadPoolProperties getDynamicThreadPoolProperties() {
        return dynamicThreadPoolProperties;
    }
}
