package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An error message with its id, as returned via the REST api.
 */
public class RestErrorMsg {
    @JsonProperty("errorMessage")
    public final String errorMessage;

    @JsonProperty("errorId")
    public final String errorId;

    /**
     * The JSON names errorMessage and errorId differ from the message and id names used by the
     * Error types.
     */
    @JsonCreator
    public RestErrorMsg(
            @JsonProperty("errorMessage") String errorMessage,
            @JsonProperty("errorId") String errorId) {
        this.errorMessage = errorMessage;
        this.errorId = errorId;
    }
}
