/*
 * Spring application event that carries an AlarmProperties reference alongside its source, and
 * listeners read the settings through the getter.
 */
package com.calnelor.general.alarm.configuration.refresh;

import com.calnelor.general.alarm.configuration.AlarmProperties;

import org.springframework.context.ApplicationEvent;

public class AlarmPropertyChangedEvent extends ApplicationEvent {

    private AlarmProperties alarmProperties;

    public AlarmPropertyChangedEvent(Object source, AlarmProperties alarmProperties) {
        super(source);
        this.alarmProperties = alarmProperties;
    }

    public AlarmProperties getAlarmProperties() {
        return alarmProperties;
    }

    /**
     * The field is not final, so the carried properties can be replaced after construction.
     */
    public void setAlarmProperties(AlarmProperties alarmProperties) {
        this.alarmProperties = alarmProperties;
    }
}
