/*
 * Runtime exceptions whose message is JSON: each constructor fills a details object with the
 * concrete class's simple name, the message and the related resource. getMessage then serializes
 * that object through JsonUtils.toJson instead of returning the raw text.
 */
package com.landetia.ds.ltg.resource;

import com.landetia.ds.ltg.util.JsonUtils;

import java.io.Serializable;

public abstract class AbstractJsonException extends RuntimeException {

    private static final long serialVersionUID = 6868225369609361048L;
    
    private final ExceptionDetails details = new ExceptionDetails();
    
    protected AbstractJsonException(Serializable resource, final String message) {
        this(resource, message, null);
    }

    protected AbstractJsonException(Serializable resource, final String message, final Throwable cause) {
        super(message, cause);
        // getClass() is the runtime subclass, so a BadRequestException records
        // "BadRequestException" here.
        details.setException(getClass().getSimpleName());
        details.setMessage(message);
        details.setResource(resource);
    }
    
    public Object getResource() {
        return details.getResource();
    }
    
    public ExceptionDetails getDetails() {
        return details;
    }
    
    @Override
    public String getMessage() {
        return JsonUtils.toJson(details);        
    }
}
