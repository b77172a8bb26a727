package com.calnelor.general.ultraman.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ultraman请求日志上传注解
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UltramanLog {

    /**
     * 便于系统统计修改
     *
     * @return 函数Method名称
     */
    String method() default "";

}
