/*
 * Reads the attributes of EnableTenantErrorCoder from the annotated class and stores its code and
 * message field names in ErrorCodeContext. It then imports the error-code configuration, the
 * interceptor, the remote and Apollo repositories, and the class named by the annotation's
 * repository attribute.
 */
package com.calnelor.general.starter.errorcode;

import java.util.Map;

import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

/**
 * 读取 {@link EnableTenantErrorCoder} 初始化错误码上下文, 导入配置、拦截器及错误码存储.
 */
public class ErrorCodeSelector implements ImportSelector {

    @Override
    public String[] selectImports(AnnotationMetadata annotationMetadata) {
        // Passing true returns class values as class-name strings, which is why the repository
        // attribute can be cast to String and returned as an import.
        Map<String, Object> attributes = annotationMetadata.getAnnotationAttributes(EnableTenantErrorCoder.class.getName(), true);
        ErrorCodeContext.getInstance().init((String) attributes.get("codeFieldName"), (String) attributes.get("messageFieldName"));
        return new String[]{
                ErrorCodeConfiguration.class.getName(),
                ErrorCodeInterceptor.class.getName(),
                RemoteErrorCodeConfigRepository.class.getName(),
                ApolloErrorCodeConfigRepository.class.getName(),
                (String) attributes.get("repository")
        };
    }
}
