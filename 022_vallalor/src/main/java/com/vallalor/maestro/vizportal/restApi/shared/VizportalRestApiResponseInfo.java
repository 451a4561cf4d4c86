package com.vallalor.maestro.vizportal.restApi.shared;

/**
 * One answer of the server REST API: the HTTP status, the raw body and the body unmarshalled into
 * the API's response type.
 *
 * @param <T> the unmarshalled response type
 */
public class VizportalRestApiResponseInfo<T> {

    private final int httpStatusCode;
    private final String rawResponse;
    private final T unmarshalledResponse;
    private final String errorMessage;

    public VizportalRestApiResponseInfo(int httpStatusCode, String rawResponse, T unmarshalledResponse, String errorMessage) {
        this.httpStatusCode = httpStatusCode;
        this.rawResponse = rawResponse;
        this.unmarshalledResponse = unmarshalledResponse;
        this.errorMessage = errorMessage;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public T getUnmarshalledResponse() {
        return unmarshalledResponse;
    }

    /**
     * The server's error summary and detail when the response carried an error, else null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * True when the status is not 2xx, the body could not be read, or the server reported an
     * error.
     */
    public boolean isInvalid() {
        return httpStatusCode < 200 || httpStatusCode >= 300 || unmarshalledResponse == null || errorMessage != null;
    }
}
