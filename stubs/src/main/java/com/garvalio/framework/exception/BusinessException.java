/*
 * Stand-in for the maker's framework class com.garvalio.framework.exception.BusinessException (not served).
 */
package com.garvalio.framework.exception;

public class BusinessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }
}
