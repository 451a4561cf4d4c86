/*
 * Unchecked argument error carrying only a plain text message, without JSON details.
 */
package com.landetia.ds.ltg.resource;

public class InvalidValueException extends IllegalArgumentException {

    public InvalidValueException(String message) {
        super(message);
    }

}
