/*
 * Composed annotation that runs annotated methods or classes asynchronously through Spring's
 * @Async on the executor bean named generalToolAlarmTaskExecutor.
 */
package com.calnelor.general.alarm.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.scheduling.annotation.Async;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Async("generalToolAlarmTaskExecutor")
public @interface AsyncAlarm {

    // Defaults to the same executor bean name as the @Async qualifier above.
    String value() default "generalToolAlarmTaskExecutor";
}
