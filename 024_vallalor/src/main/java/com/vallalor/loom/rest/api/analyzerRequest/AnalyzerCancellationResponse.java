/*
 * Immutable reply saying whether cancelling the run with the given id worked; the constructor sets
 * both public values once.
 */
package com.vallalor.loom.rest.api.analyzerRequest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.annotation.Nonnull;

/**
 * Jackson writes the fully qualified class name into a property named after the class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "AnalyzerCancellationResponse")
public class AnalyzerCancellationResponse {
    @Nonnull @JsonProperty public final String uuid;
    @Nonnull @JsonProperty public final boolean cancellationSuccess;

    public AnalyzerCancellationResponse(final String uuid, final boolean cancellationSuccess) {
        this.uuid = uuid;
        this.cancellationSuccess = cancellationSuccess;
    }
}
