/*
 * Response carrying flow metadata as a Guava ArrayListMultimap, where one string key can map to
 * several string values in insertion order, plus an optional ErrorInfo; both setters return this
 * for chaining.
 */
package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ArrayListMultimap;
import com.vallalor.loom.rest.api.ErrorInfo;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FlowsMetadataResponse {
    @Nonnull
    @JsonProperty
    private ArrayListMultimap<String, String> flowsMetadata;

    @Nullable
    @JsonProperty
    private ErrorInfo errorInfo;


    @Nonnull
    public ArrayListMultimap<String, String> getFlowsMetadata() {
        return this.flowsMetadata;
    }

    public FlowsMetadataResponse setFlowsMetadata(@Nonnull ArrayListMultimap<String, String> flowsMetadata) {
        this.flowsMetadata = flowsMetadata;
        return this;
    }

    @Nullable
    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public FlowsMetadataResponse setErrorInfo(@Nullable ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }
}
