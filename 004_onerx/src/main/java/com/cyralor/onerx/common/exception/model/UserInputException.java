package com.cyralor.onerx.common.exception.model;

import javax.ws.rs.core.Response;

import lombok.Getter;

/**
 * A checked error caused by the caller's input; answered with its error code (400 unless given).
 */
@Getter
public class UserInputException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode = Response.Status.BAD_REQUEST.getStatusCode();

    public UserInputException(String message) {
        super(message);
    }

    public UserInputException(Throwable t) {
        super(t);
    }

    public UserInputException(String message, Throwable t) {
        super(message, t);
    }

    public UserInputException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
