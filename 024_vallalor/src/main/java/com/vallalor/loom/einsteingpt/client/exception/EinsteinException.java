package com.vallalor.loom.einsteingpt.client.exception;

/**
 * A call to the generative AI service that failed. The code is the HTTP status the service
 * answered with, or 503 when it could not be reached.
 */
public class EinsteinException extends RuntimeException {
    private final int code;

    public EinsteinException(int code, String message) {
        super(message);
        this.code = code;
    }

    public EinsteinException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
