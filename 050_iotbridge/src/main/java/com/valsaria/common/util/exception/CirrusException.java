/*
 * The checked exception of the bridge's modules, carrying a CirrusErrorCode.
 */
package com.valsaria.common.util.exception;

/**
 * Set once at construction and never checked, so it may be null.
 */
public class CirrusException extends Exception {

    private final CirrusErrorCode errorCode;

    public CirrusException(CirrusErrorCode errorCode, String message) {
        // Passes a null cause, so getCause returns null for such exceptions.
        this(errorCode, message, null);
    }

    public CirrusException(CirrusErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public CirrusErrorCode getErrorCode() {
        return errorCode;
    }
}
