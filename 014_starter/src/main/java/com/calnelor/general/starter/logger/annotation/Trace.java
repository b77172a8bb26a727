/*
 * Marks methods whose calls are logged and timed at start and end; runtime retention lets the
 * advice read its settings.
 */
package com.calnelor.general.starter.logger.annotation;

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
public @interface Trace {

    String value() default "";

    /**
     * When true, the call's arguments appear in the start log line.
     */
    boolean logParams() default false;

}
