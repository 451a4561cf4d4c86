/*
 * Wraps the min/max column context from a request body and produces a MinMaxColumnAnalyzerCreator
 * for the engine. The class-level annotation makes Jackson detect fields of any visibility. The
 * private context field is read from "minMaxColumnAnalyzerContext", or it is set by the chaining
 * setter before getAnalyzerCreator is called.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.execution.MinMaxColumnAnalyzerContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.MinMaxColumnAnalyzerCreator;

import javax.annotation.Nonnull;

/**
 * Visibility ANY lets Jackson detect private fields such as this one without relying on accessors.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MinMaxColumnAnalyzerDescriptor implements AnalyzerDescriptor {
    @JsonProperty("minMaxColumnAnalyzerContext")
    @Nonnull
    private MinMaxColumnAnalyzerContext minMaxColumnAnalyzerContext;

    @Nonnull
    public MinMaxColumnAnalyzerContext getMinMaxColumnAnalyzerContext() {
        return this.minMaxColumnAnalyzerContext;
    }

    /**
     * Returns this so that construction and configuration can be chained in one expression.
     */
    public MinMaxColumnAnalyzerDescriptor setMinMaxColumnAnalyzerDescriptor(@Nonnull MinMaxColumnAnalyzerContext minMaxColumnAnalyzerContext) {
        this.minMaxColumnAnalyzerContext = minMaxColumnAnalyzerContext;
        return this;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // The stored reference goes to a new creator on each call, and a null field is passed on
        // as is.
        return new MinMaxColumnAnalyzerCreator(minMaxColumnAnalyzerContext);
    }
}
