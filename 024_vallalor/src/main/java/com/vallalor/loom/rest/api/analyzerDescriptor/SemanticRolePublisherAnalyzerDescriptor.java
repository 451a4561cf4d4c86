/*
 * Carries the semantic-role publisher context from a request body and wraps it in a
 * SemanticRolePublisherAnalyzerCreator when asked. The field comes from the
 * "semanticRolePublisherContext" key or from the void setter. getAnalyzerCreator passes the
 * reference it holds at call time.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers.SemanticRolePublisherContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.SemanticRolePublisherAnalyzerCreator;

import javax.annotation.Nonnull;

public class SemanticRolePublisherAnalyzerDescriptor implements AnalyzerDescriptor {

    @JsonProperty("semanticRolePublisherContext")
    @Nonnull
    private SemanticRolePublisherContext semanticRolePublisherContext;

    @Nonnull
    public SemanticRolePublisherContext getSemanticRolePublisherContext() {
        return semanticRolePublisherContext;
    }

    /**
     * It returns void, so it cannot be chained the way the builder-style setters can.
     */
    public void setSemanticRolePublisherContext(@Nonnull SemanticRolePublisherContext semanticRolePublisherContext) {
        this.semanticRolePublisherContext = semanticRolePublisherContext;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // A fresh creator is created on every call.
        return new SemanticRolePublisherAnalyzerCreator(this.semanticRolePublisherContext);
    }
}
