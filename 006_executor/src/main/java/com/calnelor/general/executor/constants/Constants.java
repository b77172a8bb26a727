package com.calnelor.general.executor.constants;

/**
 * Constants 常量类
 */
public class Constants {

    /**
     * 连字符 "-"
     */
    public static final String HYPHEN_SYMBOL = "-";
}
