package com.vallalor.loom.rest.api;

import com.vallalor.loom.common.exceptions.LoomUserException;

import org.springframework.http.HttpStatus;

/**
 * Maps LoomUserException to HTTP 400 Bad Request; BaseExceptionMapper does the work and uses the
 * given sanitizer.
 */
public class LoomUserExceptionMapper extends BaseExceptionMapper<LoomUserException> {

    public LoomUserExceptionMapper(ErrorSanitizer errorSanitizer) {
        super(HttpStatus.BAD_REQUEST, errorSanitizer);
    }

}
