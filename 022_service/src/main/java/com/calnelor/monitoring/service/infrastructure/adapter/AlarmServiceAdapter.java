package com.calnelor.monitoring.service.infrastructure.adapter;

import com.calnelor.monitoring.service.infrastructure.port.AlarmService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Warnings are dropped when no alarm service bean exists, since the Optional is then empty.
 */
@Service
public class AlarmServiceAdapter implements AlarmService {
    private static final Logger log = LoggerFactory.getLogger(AlarmServiceAdapter.class);

    @Autowired(required = false)
    private Optional<com.calnelor.general.alarm.service.AlarmService> alarmService;

    @Override
    public void warning(String methodName, Exception error, Object... args) {
        // The argument array is copied into a fresh Object[] before it is handed on, and the
        // trace id is always an empty string.
        alarmService.ifPresent(service -> service.alarm("", error, methodName, new ArrayList<>(Arrays.asList(args)).toArray()));
    }
}
