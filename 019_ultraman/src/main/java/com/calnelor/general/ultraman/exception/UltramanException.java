/*
 * Unchecked; its only constructor passes message and cause straight to RuntimeException.
 */
package com.calnelor.general.ultraman.exception;

/**
 * ultraman 存取异常，cause 为原始异常
 */
public class UltramanException extends RuntimeException {

    public UltramanException(String message, Throwable cause) {
        super(message, cause);
    }
}
