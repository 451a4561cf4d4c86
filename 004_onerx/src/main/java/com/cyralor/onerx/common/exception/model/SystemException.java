package com.cyralor.onerx.common.exception.model;

import javax.ws.rs.core.Response;

import lombok.Getter;

/**
 * A checked error of the system itself (storage, remote call); answered with its error code (500 unless given).
 */
@Getter
public class SystemException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();

    public SystemException(String message) {
        super(message);
    }

    public SystemException(Throwable t) {
        super(t);
    }

    public SystemException(String message, Throwable t) {
        super(message, t);
    }

    public SystemException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
