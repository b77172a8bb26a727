package com.calnelor.general.utils.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 业务产品标识符合并 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PreProductCode {

  /**
   * 解析key值
   *
   * @return key
   */
  String key() default "common.product_code";
}
