/*
 * Runtime field annotation whose value replaces the case-converted property name as the map key
 * when beanToMap runs with aliases enabled.
 */
package com.calnelor.general.utils.copier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CopyAlias {

    /**
     * 复制时使用的键名
     * @return 键名
     */
    String value();
}
