/*
 * Maps LoomTransientException to HTTP 503 Service Unavailable, leaving the handling and sanitizing
 * of the error to BaseExceptionMapper.
 */
package com.vallalor.loom.rest.api;

import com.vallalor.loom.common.exceptions.LoomTransientException;

import org.springframework.http.HttpStatus;

public class LoomTransientExceptionMapper extends BaseExceptionMapper<LoomTransientException> {

    public LoomTransientExceptionMapper(ErrorSanitizer errorSanitizer) {
        super(HttpStatus.SERVICE_UNAVAILABLE, errorSanitizer);
    }

}
