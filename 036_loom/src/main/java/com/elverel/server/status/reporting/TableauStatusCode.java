package com.elverel.server.status.reporting;

/**
 * The gRPC status codes, with their numeric values and the HTTP status each one is reported as.
 */
public enum TableauStatusCode {
    OK(0, 200),
    CANCELLED(1, 499),
    UNKNOWN(2, 500),
    INVALID_ARGUMENT(3, 400),
    DEADLINE_EXCEEDED(4, 504),
    NOT_FOUND(5, 404),
    ALREADY_EXISTS(6, 409),
    PERMISSION_DENIED(7, 403),
    RESOURCE_EXHAUSTED(8, 429),
    FAILED_PRECONDITION(9, 400),
    ABORTED(10, 409),
    OUT_OF_RANGE(11, 400),
    UNIMPLEMENTED(12, 501),
    INTERNAL(13, 500),
    UNAVAILABLE(14, 503),
    DATA_LOSS(15, 500),
    UNAUTHENTICATED(16, 401);

    private final int codeValue;
    private final int httpStatusCode;

    TableauStatusCode(int codeValue, int httpStatusCode) {
        this.codeValue = codeValue;
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * The status with the given gRPC code value; UNKNOWN for a value outside 0-16.
     */
    public static TableauStatusCode fromCodeValue(int codeValue) {
        for (TableauStatusCode status : values()) {
            if (status.codeValue == codeValue) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
