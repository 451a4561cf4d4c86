package com.cyralor.onerx.fraud.service.client;

/** A failed fraud service call: the HTTP status (0 when no answer came) and the answer's body. */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    private final String responseBody;

    public ApiException(final int code, final String message, final String responseBody) {
        super(message);
        this.code = code;
        this.responseBody = responseBody;
    }

    public ApiException(final Throwable cause) {
        super(cause);
        this.code = 0;
        this.responseBody = null;
    }

    public int getCode() {
        return code;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
