/*
 * Spring condition that matches only when the shared ErrorCodeContext instance reports that it has
 * been initialized.
 */
package com.calnelor.general.starter.errorcode;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class ErrorCodeCondition implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        //检测是否启用
        return ErrorCodeContext.getInstance().isInitialized();
    }
}
