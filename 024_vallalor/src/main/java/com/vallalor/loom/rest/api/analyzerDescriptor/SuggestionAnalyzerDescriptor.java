/*
 * Holds the suggestion context from a request body and turns it into a SuggestionAnalyzerCreator
 * for the engine. The context arrives from the "suggestionContext" key or through the chaining
 * setter. getAnalyzerCreator reads the field when called.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.adpAnalyzers.SuggestionContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.SuggestionAnalyzerCreator;

import javax.annotation.Nonnull;

public class SuggestionAnalyzerDescriptor implements AnalyzerDescriptor{

    @JsonProperty("suggestionContext")
    @Nonnull
    private SuggestionContext suggestionContext;

    @Nonnull
    public SuggestionContext getSuggestionContext() {
        return this.suggestionContext;
    }

    /**
     * This parameter carries no nullness annotation, and the value is stored as given.
     */
    public SuggestionAnalyzerDescriptor setSuggestionContext(SuggestionContext suggestionContext) {
        this.suggestionContext = suggestionContext;
        return this;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // Each call wraps the current field in a new creator.
        return new SuggestionAnalyzerCreator(this.suggestionContext);
    }
}
