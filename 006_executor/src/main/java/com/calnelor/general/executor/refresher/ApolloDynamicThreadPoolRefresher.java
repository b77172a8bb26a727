/*
 * Answers the ApolloRefresher hooks for dynamic thread pools: the property prefix to bind, the
 * class to bind as, the existing properties bean as bind target, and an event wrapping that same
 * bean.
 */
package com.calnelor.general.executor.refresher;

import com.calnelor.general.apollo.ApolloRefresher;
import com.calnelor.general.executor.refresher.event.ConfigDynamicRefreshEvent;
import com.calnelor.general.executor.thread.configuration.DynamicThreadPoolProperties;

import lombok.AllArgsConstructor;
import org.springframework.context.ApplicationEvent;
import org.springframework.stereotype.Component;

/**
 * Apollo 命名空间变化时重新绑定 DynamicThreadPoolProperties, 并发布 ConfigDynamicRefreshEvent
 */
@Component
@AllArgsConstructor
public class ApolloDynamicThreadPoolRefresher extends ApolloRefresher {

    private final DynamicThreadPoolProperties dynamicThreadPoolProperties;

    @Override
    public String bindPropertyTarget() {
        return DynamicThreadPoolProperties.PREFIX;
    }

    @Override
    public Class bindableClass() {
        return DynamicThreadPoolProperties.class;
    }

    @Override
    public Object bindableTarget() {
        return dynamicThreadPoolProperties;
    }

    @Override
    public ApplicationEvent publishEvent() {
        // The event holds the same bean instance used as bind target, so listeners read whatever
        // values that bean holds when they handle the event.
        return new ConfigDynamicRefreshEvent(this, dynamicThreadPoolProperties);
    }
}
