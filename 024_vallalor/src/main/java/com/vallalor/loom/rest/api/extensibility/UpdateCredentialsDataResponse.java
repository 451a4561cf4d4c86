/*
 * Wraps one optional Error in an immutable response; the no-argument constructor delegates with
 * null, so no error is set.
 */
package com.vallalor.loom.rest.api.extensibility;

public class UpdateCredentialsDataResponse {
    private final com.vallalor.loom.rest.api.Error error;

    public com.vallalor.loom.rest.api.Error getError() {
        return error;
    }

    public UpdateCredentialsDataResponse(com.vallalor.loom.rest.api.Error error) {
        this.error = error;
    }

    public UpdateCredentialsDataResponse() {
        this(null);
    }
}
