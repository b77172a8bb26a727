/*
 * Marks methods with a runtime-visible annotation carrying a title and two flags, readable through
 * reflection.
 */
package com.calnelor.general.starter.logging.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface LogRecord {

   // Has no default, so every use must set it.
   String title();
   boolean genTrace () default false;
   boolean debug() default true;
}
