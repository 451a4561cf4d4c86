package com.landetia.ds.ltg.resource;

import java.io.Serializable;

/**
 * Details of a JSON exception: the exception's simple name, its message and the resource it
 * concerns.
 */
public class ExceptionDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String exception;

    private String message;

    private Serializable resource;

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Serializable getResource() {
        return resource;
    }

    public void setResource(Serializable resource) {
        this.resource = resource;
    }
}
