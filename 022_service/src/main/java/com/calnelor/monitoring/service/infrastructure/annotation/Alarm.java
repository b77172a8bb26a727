/*
 * Marks methods that AlarmAspect should time and watch for failures, and says whether each call
 * gets logged.
 */
package com.calnelor.monitoring.service.infrastructure.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Alarm {

    /**
     * When false, failures still raise a warning and are wrapped, but no call log line is written.
     */
    boolean log() default true;
}
