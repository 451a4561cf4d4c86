/*
 * Wraps the simple-result analyzer context from a request body and exposes it as a
 * SimpleResultAnalyzerCreator. Jackson fills the field from "simpleResultAnalyzerContext", or
 * callers use the chaining setter. The engine then calls getAnalyzerCreator, which wraps whatever
 * context is stored.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.simpleResultAnalyzer.SimpleResultAnalyzerContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.SimpleResultAnalyzerCreator;

import javax.annotation.Nonnull;

/**
 * SimpleResultAnalyzerDescriptor is a class that wrappers the arguments from the API call that describe how to create a LoomAnalyzer.
 */
public class SimpleResultAnalyzerDescriptor implements AnalyzerDescriptor {
    @JsonProperty("simpleResultAnalyzerContext")
    @Nonnull
    private SimpleResultAnalyzerContext simpleResultAnalyzerContext;

    @Nonnull
    public SimpleResultAnalyzerContext getSimpleResultAnalyzerContext() {
        return this.simpleResultAnalyzerContext;
    }

    /**
     * Returns this so that a descriptor can be built and configured in one expression.
     */
    public SimpleResultAnalyzerDescriptor setSimpleResultAnalyzerContext(@Nonnull SimpleResultAnalyzerContext simpleResultAnalyzerContext) {
        this.simpleResultAnalyzerContext = simpleResultAnalyzerContext;
        return this;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // A new creator is made per call, and it receives the stored context reference unchanged,
        // even when that is null.
        return new SimpleResultAnalyzerCreator(simpleResultAnalyzerContext);
    }
}
