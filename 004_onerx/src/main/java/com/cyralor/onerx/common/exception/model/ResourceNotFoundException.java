/*
 * Not-found variant of UserInputException whose code defaults to 404 unless a constructor gives
 * one. Lombok adds its getter, and equality includes the parent's fields.
 */
package com.cyralor.onerx.common.exception.model;

import static javax.ws.rs.core.Response.Status.NOT_FOUND;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public class ResourceNotFoundException extends UserInputException {

    private static final long serialVersionUID = 1L;

    /**
     * GenericExceptionMapper does not read this field; it answers these exceptions with status and
     * code 404.
     */
    private int errorCode = NOT_FOUND.getStatusCode();

    public ResourceNotFoundException(Throwable t) {
        super(t);
    }

    public ResourceNotFoundException(String message, Throwable t) {
        super(message, t);
    }

    public ResourceNotFoundException(String message) {
        super(message);
    }

    public ResourceNotFoundException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ResourceNotFoundException(String message, int errorCode, Throwable t) {
        super(message, t);
        this.errorCode = errorCode;
    }

}
