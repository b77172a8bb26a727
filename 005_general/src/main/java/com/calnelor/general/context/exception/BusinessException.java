/*
 * Runtime exception that carries a formatted message and an optional integer code; it skips stack
 * trace capture, so thrown instances carry no frames.
 */
package com.calnelor.general.context.exception;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {
    /**
     * 错误码
     */
    protected Integer code;
    /**
     * 异常信息
     */
    protected String message;

    /**
     * 构造
     */
    public BusinessException(String format, Object... objects) {
        super(formatMessage(format, objects));
        this.message = formatMessage(format, objects);
    }

    /**
     * 格式化消息
     */
    private static String formatMessage(String format, Object[] objects) {
        // Turns {} placeholders into %s for String.format, e.g. ("user {} not found", "u1") gives
        // "user u1 not found"; a stray % in the format can make String.format throw.
        String formatStr = StringUtils.replace(format, "{}", "%s");
        return String.format(formatStr, objects);
    }

    /**
     * 构造
     */
    public BusinessException(String format, Throwable throwable, Object... objects) {
        super(formatMessage(format, objects), throwable);
        this.message = formatMessage(format, objects);
    }

    /**
     * 不填充堆栈信息
     */
    @Override
    public Throwable fillInStackTrace() {
        // Returning this without calling super leaves the stack trace empty.
        return this;
    }

    /**
     * 构造
     */
    public BusinessException() {
    }

    /**
     * 构造
     */
    public BusinessException(Integer code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
