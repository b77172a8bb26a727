/*
 * Generic result carrying a code, a message and optional data. ok and failed fix the code at 1 or
 * -1, and from accepts any code, such as one returned by a remote service. Every factory ends in
 * the three-argument from, and the message-only variants leave result null.
 */
package com.calnelor.general.message.model;

import lombok.Data;

/**
 * 通用返回结果：code 为 {@link #Ok} 或 {@link #Fail}（远端返回的其它 code 原样保留），message 为提示，result 为数据
 */
@Data
public class CommonResponse<T> {

    /** 成功 */
    public static final Integer Ok = 1;

    /** 失败 */
    public static final Integer Fail = -1;

    private Integer code;

    private String message;

    private T result;

    public static <T> CommonResponse<T> ok(String message) {
        return from(Ok, message, null);
    }

    public static <T> CommonResponse<T> ok(String message, T result) {
        return from(Ok, message, result);
    }

    public static <T> CommonResponse<T> failed(String message) {
        return from(Fail, message, null);
    }

    public static <T> CommonResponse<T> from(Integer code, String message) {
        return from(code, message, null);
    }

    public static <T> CommonResponse<T> from(Integer code, String message, T result) {
        CommonResponse<T> response = new CommonResponse<>();
        response.setCode(code);
        response.setMessage(message);
        response.setResult(result);
        return response;
    }
}
