package com.calnelor.general.starter.errorcode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 虚拟错误码配置注解.
 * <pre>
 *  错误码code&message映射.
 * </pre>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({ErrorCodeSelector.class})
public @interface EnableTenantErrorCoder {

    /**
     * 返回内容中，错误码字段名称.
     * @return
     */
    String codeFieldName() default "code";
    /**
     * 返回内容中，错误信息字段名称.
     * @return
     */
    String messageFieldName() default "message";

    /**
     * 错误码字典数据来源.
     * @return
     */
    Class<? extends ErrorCodeConfigRepository> repository() default RemoteErrorCodeConfigRepository.class;

}
