/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package com.vallalor.semantics.service.broker;

public class AuthenticationException extends RuntimeException {

    public AuthenticationException(String message) 
    {
        super(message);
    }
    

}
