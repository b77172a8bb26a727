/*
 * Carries the submitting thread's MDC into a task so that log lines from the worker share its
 * context. The map is captured when decorate is called, set on the worker before the task runs,
 * and cleared afterwards.
 */
package com.calnelor.general.executor.thread.executor;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.task.TaskDecorator;

/**
 * mdc 数据传递
 */
public class MdcTaskDecorator implements TaskDecorator {

    private static final Logger log = LoggerFactory.getLogger(MdcTaskDecorator.class);

    @Override
    public Runnable decorate(Runnable runnable) {
        Map<String, String> contextMap = MDC.getCopyOfContextMap();

        return () -> {
            try {
                // getCopyOfContextMap returns null when no MDC is set, so an empty map is used
                // instead.
                MDC.setContextMap(MapUtils.emptyIfNull(contextMap));
                runnable.run();
            } catch (Exception e) {
                // Exceptions from the task are logged and swallowed and never reach the pool
                // thread; Errors still propagate.
                log.error("decorate error", e);
            } finally {
                // Clearing stops a pooled thread from passing this context on to the next task it
                // runs.
                MDC.clear();
            }
        };
    }
}
