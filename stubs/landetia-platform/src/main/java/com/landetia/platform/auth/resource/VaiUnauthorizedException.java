package com.landetia.platform.auth.resource;

/**
 * Stand-in for the platform's exception for a request outside the caller's authorizations.
 */
public class VaiUnauthorizedException extends Exception {

    private static final long serialVersionUID = 1L;

    public VaiUnauthorizedException(String message) {
        super(message);
    }
}
