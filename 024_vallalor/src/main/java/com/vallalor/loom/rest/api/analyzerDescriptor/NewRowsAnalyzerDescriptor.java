/*
 * Holds the new-rows analyzer context supplied by a request body and turns it into a
 * NewRowsAnalyzerCreator. Jackson fills the field from "newRowsAnalyzerContext", or code uses the
 * chaining setter. Each getAnalyzerCreator call then wraps the current context.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.newRowsAnalyzer.NewRowsAnalyzerContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.NewRowsAnalyzerCreator;

import javax.annotation.Nonnull;

public class NewRowsAnalyzerDescriptor implements AnalyzerDescriptor{
    @JsonProperty("newRowsAnalyzerContext")
    @Nonnull
    private NewRowsAnalyzerContext newRowsAnalyzerContext;

    @Nonnull
    public NewRowsAnalyzerContext getNewRowsAnalyzerContext() {
        return this.newRowsAnalyzerContext;
    }

    public NewRowsAnalyzerDescriptor setNewRowsAnalyzerContext(@Nonnull NewRowsAnalyzerContext newRowsAnalyzerContext) {
        this.newRowsAnalyzerContext = newRowsAnalyzerContext;
        return this;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // A new creator is built per call, so later setter changes affect only creators made
        // afterwards.
        return new NewRowsAnalyzerCreator(this.newRowsAnalyzerContext);
    }
}
