package com.vallalor.loom.einsteingpt.copilot.exception;

import org.springframework.http.HttpStatus;

/** A failed copilot request; its HTTP status is what the client receives. */
public class CopilotException extends RuntimeException {
    private final int httpStatusCode;

    public CopilotException(Throwable cause, String message) {
        this(cause, message, HttpStatus.INTERNAL_SERVER_ERROR.value());
    }

    protected CopilotException(Throwable cause, String message, int httpStatusCode) {
        super(message, cause);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
