/*
 * Unchecked wrapper that lets authentication failures escape API calls.
 */
package com.vallalor.loom.semanticservice;

public class AuthenticationRuntimeException extends RuntimeException {
    public AuthenticationRuntimeException(Throwable cause) {
        super(cause);
    }
}
