package com.calnelor.tech.base.core.dispatcher.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's dispatcher annotation: the method handles the message (its parameter)
 * when the SpEL {@code condition} over {@code msg} is true.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface QueryHandler {

    String condition() default "";
}
