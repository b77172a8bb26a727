/*
 * Runtime exception whose message comes from a template in which each {} is filled, in order, from
 * the trailing arguments, and getMessage returns that stored text.
 */
package com.calnelor.monitoring.service.infrastructure.exception;

import org.apache.commons.lang3.StringUtils;

/**
 * 大问题，一般用来打印一些异常
 */
public class UltramanException extends RuntimeException {

    protected Integer code;

    protected String message;

    public UltramanException(String format, Object... objects) {
        // This constructor passes nothing to the superclass; getMessage is overridden, so the
        // formatted text is still what callers see.
        this.message = formatMessage(format, objects);
    }

    private static String formatMessage(String format, Object[] objects) {
        // Example: "task {} failed after {} tries" with 7 and 3 becomes "task 7 failed after 3
        // tries"; a % already in the text is still read by String.format, so write %% for a
        // literal one.
        String formatStr = StringUtils.replace(format, "{}", "%s");
        return String.format(formatStr, objects);
    }

    public UltramanException(String format, Throwable throwable, Object... objects) {
        super(formatMessage(format, objects), throwable);
        this.message = formatMessage(format, objects);
    }

    public Integer getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
