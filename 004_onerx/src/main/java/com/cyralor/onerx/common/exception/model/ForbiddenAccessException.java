/*
 * Checked exception for a denied request; GenericExceptionMapper turns it into a 403 response
 * whose code is 403.
 */
package com.cyralor.onerx.common.exception.model;

public class ForbiddenAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    public ForbiddenAccessException(Throwable t) {
        super(t);
    }

    public ForbiddenAccessException(String message) {
        super(message);
    }

    public ForbiddenAccessException(String message, Throwable t) {
        super(message, t);
    }

}
