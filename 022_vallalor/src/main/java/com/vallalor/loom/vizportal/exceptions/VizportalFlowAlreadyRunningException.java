package com.vallalor.loom.vizportal.exceptions;

/**
 * Custom Exception to handle when flow-run-now fails due to flow
 *   already running.
 */
public class VizportalFlowAlreadyRunningException extends RuntimeException {
    private int errorCode;

    /**
     * Unchecked and carries no message or cause; only the error code is kept.
     */
    public VizportalFlowAlreadyRunningException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode(){
        return this.errorCode;
    }
}
