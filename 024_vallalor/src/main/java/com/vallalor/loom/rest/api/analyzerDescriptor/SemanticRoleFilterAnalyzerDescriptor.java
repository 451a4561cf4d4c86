/*
 * Carries the semantic-role filter context from a request body and builds a
 * SemanticRoleFilterAnalyzerCreator from it. Jackson sets the field under
 * "semanticRoleFilterContext", or code sets it through the plain void setter. getAnalyzerCreator
 * reads whatever value is current.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers.SemanticRoleFilterContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.SemanticRoleFilterAnalyzerCreator;

import javax.annotation.Nonnull;

public class SemanticRoleFilterAnalyzerDescriptor implements AnalyzerDescriptor {

    @JsonProperty("semanticRoleFilterContext")
    @Nonnull
    private SemanticRoleFilterContext semanticRoleFilterContext;

    @Nonnull
    public SemanticRoleFilterContext getSemanticRoleFilterContext() {
        return semanticRoleFilterContext;
    }

    /**
     * This setter returns nothing, unlike the fluent setters in sibling descriptors, so calls
     * cannot be chained.
     */
    public void setSemanticRoleFilterContext(@Nonnull SemanticRoleFilterContext semanticRoleFilterContext) {
        this.semanticRoleFilterContext = semanticRoleFilterContext;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // Each call wraps the current context in a new creator.
        return new SemanticRoleFilterAnalyzerCreator(this.semanticRoleFilterContext);
    }
}
