/*
 * Carries the total-row-count context from a request body and produces a
 * TotalRowCountAnalyzerCreator from it. Jackson fills the field under
 * "totalRowCountAnalyzerContext", or code sets it with the chaining setter. Then
 * getAnalyzerCreator wraps the context it holds.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.totalRowCountAnalyzer.TotalRowCountAnalyzerContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.TotalRowCountAnalyzerCreator;

import javax.annotation.Nonnull;

public class TotalRowCountAnalyzerDescriptor implements AnalyzerDescriptor {
    @JsonProperty("totalRowCountAnalyzerContext")
    @Nonnull
    private TotalRowCountAnalyzerContext totalRowCountAnalyzerContext;

    @Nonnull
    public TotalRowCountAnalyzerContext getTotalRowCountAnalyzerContext() {
        return totalRowCountAnalyzerContext;
    }

    /**
     * Returns this so configuration calls can be chained.
     */
    public TotalRowCountAnalyzerDescriptor setTotalRowCountAnalyzerContext(@Nonnull TotalRowCountAnalyzerContext totalRowCountAnalyzerContext) {
        this.totalRowCountAnalyzerContext = totalRowCountAnalyzerContext;
        return this;
    }

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        // A new creator is built on every call from the current field value.
        return new TotalRowCountAnalyzerCreator(totalRowCountAnalyzerContext);
    }
}
