/*
 * Request-error variant of the JSON exception; both constructors pass the resource, message and
 * optional cause up unchanged.
 */
package com.landetia.ds.ltg.resource;

import java.io.Serializable;

public class BadRequestException extends AbstractJsonException {


    private static final long serialVersionUID = 8607619756391148536L;

    public BadRequestException(Serializable resource, String message) {
        super(resource, message);
    }

    public BadRequestException(Serializable resource, String message, Throwable cause) {
        super(resource, message, cause);
    }
}
