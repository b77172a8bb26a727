package com.calnelor.general.starter.logger.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 记录业务日志
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface LogRecord {
    /**
     * 业务行为描述
     * @return
     */
    String title();

    /**
     * 是否产生traceid
     * @return
     */
    boolean genTrace() default false;

    /**
     * 是否输出请求日志
     *
     * @return
     */
    boolean debug() default true;
}
