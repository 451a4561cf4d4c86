/*
 * Not-found variant of the JSON exception; both constructors pass the resource, message and
 * optional cause up unchanged.
 */
package com.landetia.ds.ltg.resource;

import java.io.Serializable;

public class ResourceNotFoundException extends AbstractJsonException {


    private static final long serialVersionUID = 8607619776391148535L;

    public ResourceNotFoundException(Serializable resource, String message) {
        super(resource, message);
    }

    public ResourceNotFoundException(Serializable resource, String message, Throwable cause) {
        super(resource, message, cause);
    }
}
