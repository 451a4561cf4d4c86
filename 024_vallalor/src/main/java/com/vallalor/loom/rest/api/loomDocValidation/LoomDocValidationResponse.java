/*
 * Validation reply holding the results and a fatal error field, both final and set once through
 * the Jackson creator constructor.
 */
package com.vallalor.loom.rest.api.loomDocValidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LoomDocValidationResponse {
    @JsonProperty("results")
    private final LoomDocValidationResult results;
    @JsonProperty("fatalError")
    private final com.vallalor.loom.rest.api.Error fatalError;

    @JsonCreator
    public LoomDocValidationResponse(
        @JsonProperty("results") LoomDocValidationResult results,
        @JsonProperty("fatalError") com.vallalor.loom.rest.api.Error fatalError) {

        this.results = results;
        this.fatalError = fatalError;
    }

    public LoomDocValidationResult getResults() { return this.results; }

    public com.vallalor.loom.rest.api.Error getFatalError() { return this.fatalError; }
}
