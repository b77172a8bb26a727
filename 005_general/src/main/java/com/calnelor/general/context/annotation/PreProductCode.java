/*
 * Marks a field at runtime for a productCode value taken from a configuration key, which defaults
 * to common.product_code.
 */
package com.calnelor.general.context.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PreProductCode {
    /**
     * productCode注入
     */
    String key() default "common.product_code";
}
