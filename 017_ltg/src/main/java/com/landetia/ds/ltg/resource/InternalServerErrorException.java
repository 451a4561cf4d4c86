/*
 * Server-error variant of the JSON exception; both constructors pass the resource, message and
 * optional cause up unchanged.
 */
package com.landetia.ds.ltg.resource;

import java.io.Serializable;

public class InternalServerErrorException extends AbstractJsonException {


    private static final long serialVersionUID = 8607619736391158781L;

    public InternalServerErrorException(Serializable resource, String message) {
        super(resource, message);
    }

    public InternalServerErrorException(Serializable resource, String message, Throwable cause) {
        super(resource, message, cause);
    }
}
