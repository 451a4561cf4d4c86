/*
 * Carries an HTTP-style error code along with the SystemException message and cause. The code
 * defaults to 500 unless a constructor supplies one. Lombok generates the accessors, and equality
 * ignores superclass state.
 */
package com.cyralor.onerx.common.exception.model;

import javax.ws.rs.core.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class FileUploadException extends SystemException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 500 for the constructors that take no code.
     */
    private int errorCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();

    public FileUploadException(Throwable t) {
        super(t);
    }

    public FileUploadException(String message) {
        super(message);
    }

    public FileUploadException(String message, Throwable t) {
        super(message, t);
    }

    public FileUploadException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public FileUploadException(String message, int errorCode, Throwable t) {
        super(message, t);
        this.errorCode = errorCode;
    }

}
