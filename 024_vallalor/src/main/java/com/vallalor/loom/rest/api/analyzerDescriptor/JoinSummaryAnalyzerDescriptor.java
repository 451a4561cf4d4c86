/*
 * Holds the join-summary context read from a request body and wraps it in a
 * JoinSummaryAnalyzerCreator when the engine asks for one. The field is filled either by Jackson
 * under "joinSummaryContext" or by the setter, which returns this so calls can be chained.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.joinAnalyzers.JoinSummaryAnalyzerContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.JoinSummaryAnalyzerCreator;

import javax.annotation.Nonnull;

public class JoinSummaryAnalyzerDescriptor implements AnalyzerDescriptor {
    @JsonProperty("joinSummaryContext")
    @Nonnull
    private JoinSummaryAnalyzerContext joinSummaryContext;

    @Nonnull
    public JoinSummaryAnalyzerContext getJoinSummaryAnalyzerContext() {
        return this.joinSummaryContext;
    }

    public JoinSummaryAnalyzerDescriptor setJoinSummaryAnalyzerContext(@Nonnull JoinSummaryAnalyzerContext joinSummaryContext) {
        this.joinSummaryContext = joinSummaryContext;
        return this;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // A new creator is made on every call from the current field value.
        return new JoinSummaryAnalyzerCreator(joinSummaryContext);
    }
}
