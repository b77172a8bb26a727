package com.calnelor.general.utils.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field-level alias read at runtime through reflection; value and name are both empty by default.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CopyAlias {
  /**
   * exported field name alias used for alternative usage.
   *
   * @return string
   */
  String value() default "";

  /**
   * exported field name alias used for alternative usage.
   *
   * @return string
   */
  String name() default "";
}
