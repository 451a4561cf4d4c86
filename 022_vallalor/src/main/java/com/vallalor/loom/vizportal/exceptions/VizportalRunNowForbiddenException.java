package com.vallalor.loom.vizportal.exceptions;

/**
 * Custom Exception to handle when flow-run-now is
 * forbidden.
 */
public class VizportalRunNowForbiddenException extends RuntimeException {
    private int errorCode;

    /**
     * Unchecked, with no message or cause; only the error code is kept.
     */
    public VizportalRunNowForbiddenException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode(){
        return this.errorCode;
    }
}
