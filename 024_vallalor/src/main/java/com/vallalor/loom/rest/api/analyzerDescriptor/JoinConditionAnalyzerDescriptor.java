/*
 * Carries the join-condition context from a request body and turns it into an engine analyzer
 * creator on demand. Jackson fills the field from the "joinConditionContext" key, or code sets it
 * through the fluent setter. getAnalyzerCreator then hands the stored context to a new
 * JoinConditionAnalyzerCreator.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.joinAnalyzers.JoinConditionAnalyzerContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.JoinConditionAnalyzerCreator;

import javax.annotation.Nonnull;

public class JoinConditionAnalyzerDescriptor implements AnalyzerDescriptor {
    @JsonProperty("joinConditionContext")
    @Nonnull
    private JoinConditionAnalyzerContext joinConditionContext;

    @Nonnull
    public JoinConditionAnalyzerContext getJoinConditionAnalyzerContext() {
        return this.joinConditionContext;
    }

    public JoinConditionAnalyzerDescriptor setJoinConditionAnalyzerContext(@Nonnull JoinConditionAnalyzerContext joinConditionContext) {
        this.joinConditionContext = joinConditionContext;
        return this;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // Each call builds a new creator around whatever context reference is stored at that
        // moment.
        return new JoinConditionAnalyzerCreator(joinConditionContext);
    }
}
