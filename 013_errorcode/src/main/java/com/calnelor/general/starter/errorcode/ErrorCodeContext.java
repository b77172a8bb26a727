/*
 * Process-wide singleton holding the names of the response fields that carry the error code and
 * the message, as set through init.
 */
package com.calnelor.general.starter.errorcode;

import lombok.Getter;

/**
 * 错误码上下文:{@link EnableTenantErrorCoder} 指定的返回内容字段名称.
 */
@Getter
public final class ErrorCodeContext {

    private static final ErrorCodeContext INSTANCE = new ErrorCodeContext();

    /**
     * Written last in init and volatile, so a thread that reads true also sees both field names
     * written just before it.
     */
    private volatile boolean initialized;

    private String codeFieldName;

    private String messageFieldName;

    private ErrorCodeContext() {
    }

    public static ErrorCodeContext getInstance() {
        return INSTANCE;
    }

    public void init(String codeFieldName, String messageFieldName) {
        this.codeFieldName = codeFieldName;
        this.messageFieldName = messageFieldName;
        this.initialized = true;
    }
}
