/*
 * Holds the inputs for an analyzer run that names its flow by a hash rather than carrying the
 * document: a request id, the flow hash, the analyzer descriptor and the transforms applied before
 * analysis. Each setter returns the same instance, so all four fields can be filled in one chained
 * expression.
 */
package com.vallalor.loom.rest.api.analyzerRequest;

import com.vallalor.loom.rest.api.analyzerDescriptor.AnalyzerDescriptor;

import javax.annotation.Nonnull;

public class AnalyzerCacheRequest {
    /**
     * These annotations mark the fields as non-null for callers and checkers, but nothing in this
     * class rejects a null value.
     */
    @Nonnull
    private String uuid;

    @Nonnull
    private String flowHash;

    @Nonnull
    private AnalyzerDescriptor analyzerDescriptor;

    /**
     * Transforms applied to the flow before running the analyzer.
     */
    @Nonnull
    private AnalyzerTransformModel preAnalyzerTransforms;

    public String getUuid() {
        return uuid;
    }

    public AnalyzerCacheRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getFlowHash() {
        return flowHash;
    }

    public AnalyzerCacheRequest setFlowHash(String flowHash) {
        this.flowHash = flowHash;
        return this;
    }

    public AnalyzerDescriptor getAnalyzerDescriptor() {
        return analyzerDescriptor;
    }

    public AnalyzerCacheRequest setAnalyzerDescriptor(AnalyzerDescriptor analyzerDescriptor) {
        this.analyzerDescriptor = analyzerDescriptor;
        return this;
    }

    public AnalyzerTransformModel getPreAnalyzerTransforms() {
        return preAnalyzerTransforms;
    }

    public AnalyzerCacheRequest setPreAnalyzerTransforms(AnalyzerTransformModel preAnalyzerTransforms) {
        this.preAnalyzerTransforms = preAnalyzerTransforms;
        return this;
    }
}
