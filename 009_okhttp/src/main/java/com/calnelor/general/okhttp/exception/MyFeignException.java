/*
 * Unchecked exception carrying the code, message and result taken from a failed remote call's
 * body; the message goes to RuntimeException, and code and result are held in final fields.
 */
package com.calnelor.general.okhttp.exception;

/**
 * 远程接口调用失败：响应体中的 code、message、result
 */
public class MyFeignException extends RuntimeException {

    private final String code;

    private final String result;

    public MyFeignException(String code, String message, String result) {
        super(message);
        this.code = code;
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
