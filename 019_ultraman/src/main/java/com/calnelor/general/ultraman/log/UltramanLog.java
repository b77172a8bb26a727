package com.calnelor.general.ultraman.log;

/**
 * ultraman请求日志上传注解
 */
public @interface UltramanLog {

    /**
     * 便于系统统计修改
     *
     * @return 函数Method名称
     */
    String method() default "";

}
