package com.calnelor.general.context.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 复制属性别名annotation
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CopyAlias {
    /**
     * 源对象属性别名
     */
    String value() default "";

    /**
     * 目标对象属性别名
     */
    String name() default "";
}
