/*
 * Thin static wrapper returning the current wall-clock time in milliseconds.
 */
package com.calnelor.general.utils.lang;

/**
 * 系统时钟
 */
public final class SystemClock {

    private SystemClock() {
    }

    /**
     * 当前时间毫秒数
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
