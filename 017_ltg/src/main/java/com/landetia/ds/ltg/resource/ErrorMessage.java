package com.landetia.ds.ltg.resource;

/**
 * JSON body of an error response: the HTTP status code and a message.
 */
public class ErrorMessage {

    private final int code;

    private final String message;

    public ErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
