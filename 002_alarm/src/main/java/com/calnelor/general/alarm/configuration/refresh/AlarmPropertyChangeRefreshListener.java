/*
 * Hooks alarm settings into the ApolloRefresher base class. It names the AlarmProperties prefix
 * and class, hands over the injected AlarmProperties instance as the bind target, and builds an
 * AlarmPropertyChangedEvent that wraps that same instance.
 */
package com.calnelor.general.alarm.configuration.refresh;

import com.calnelor.general.alarm.configuration.AlarmProperties;
import com.calnelor.general.apollo.ApolloRefresher;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEvent;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@AllArgsConstructor
public class AlarmPropertyChangeRefreshListener extends ApolloRefresher {

    private final AlarmProperties alarmProperties;

    @Override
    public String bindPropertyTarget() {
        return AlarmProperties.PREFIX;
    }

    @Override
    public Class bindableClass() {
        return AlarmProperties.class;
    }

    @Override
    public Object bindableTarget() {
        return alarmProperties;
    }

    @Override
    public ApplicationEvent publishEvent() {
        // The event carries the same reference that is used as the bind target, not a separate
        // object.
        return new AlarmPropertyChangedEvent(this, alarmProperties);
    }
}
