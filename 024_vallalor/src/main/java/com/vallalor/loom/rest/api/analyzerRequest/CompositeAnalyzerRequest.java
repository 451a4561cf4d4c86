/*
 * Asks for several analyzers to run over one flow named by its hash, with each descriptor under a
 * string key and one shared set of pre-analysis transforms. An instance can be made three ways:
 * the no-argument constructor plus chained setters, the four-argument constructor, or the nested
 * Builder. The Builder collects the same four values and passes them to that constructor when
 * build is called. None of these fields carry nullability annotations, and nothing here checks
 * them.
 */
package com.vallalor.loom.rest.api.analyzerRequest;

import com.vallalor.loom.rest.api.analyzerDescriptor.AnalyzerDescriptor;

import java.util.Map;

public class CompositeAnalyzerRequest {
    private String uuid;

    private String flowHash;

    /**
     * Maps a string key to each analyzer to run. The reference is stored as given, not copied, so
     * later changes the caller makes to the map show through.
     */
    private Map<String, AnalyzerDescriptor> analyzerDescriptors;

    /**
     * Transforms applied to the flow before running the analyzer.
     */
    private AnalyzerTransformModel preAnalyzerTransforms;

    /**
     * Leaves every field null until the setters fill them.
     */
    public CompositeAnalyzerRequest() {
    }

    public CompositeAnalyzerRequest(
            String uuid,
            String flowHash,
            Map<String, AnalyzerDescriptor> analyzerDescriptors,
            AnalyzerTransformModel preAnalyzerTransforms
    ) {
        this.uuid = uuid;
        this.flowHash = flowHash;
        this.analyzerDescriptors = analyzerDescriptors;
        this.preAnalyzerTransforms = preAnalyzerTransforms;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFlowHash() {
        return flowHash;
    }

    public Map<String, AnalyzerDescriptor> getAnalyzerDescriptors() {
        return analyzerDescriptors;
    }

    public AnalyzerTransformModel getPreAnalyzerTransforms() {
        return preAnalyzerTransforms;
    }

    public CompositeAnalyzerRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public CompositeAnalyzerRequest setFlowHash(String flowHash) {
        this.flowHash = flowHash;
        return this;
    }

    public CompositeAnalyzerRequest setAnalyzerDescriptors(Map<String, AnalyzerDescriptor> analyzerDescriptors) {
        this.analyzerDescriptors = analyzerDescriptors;
        return this;
    }

    public CompositeAnalyzerRequest setPreAnalyzerTransforms(AnalyzerTransformModel preAnalyzerTransforms) {
        this.preAnalyzerTransforms = preAnalyzerTransforms;
        return this;
    }

    /**
     * Each setter only records its value. build may be called more than once, and each call
     * returns a new request that shares the same map and transform objects.
     */
    public static class Builder {
        private String uuid;
        private String flowHash;
        private Map<String, AnalyzerDescriptor> analyzerDescriptors;
        private AnalyzerTransformModel preAnalyzerTransforms;

        public Builder(){}

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setFlowHash(String flowHash) {
            this.flowHash = flowHash;
            return this;
        }

        public Builder setAnalyzerDescriptors(Map<String, AnalyzerDescriptor> analyzerDescriptors) {
            this.analyzerDescriptors = analyzerDescriptors;
            return this;
        }

        public Builder setPreAnalyzerTransforms(AnalyzerTransformModel preAnalyzerTransforms) {
            this.preAnalyzerTransforms = preAnalyzerTransforms;
            return this;
        }

        public CompositeAnalyzerRequest build(){
            return new CompositeAnalyzerRequest(uuid,
                    flowHash,
                    analyzerDescriptors,
                    preAnalyzerTransforms);
        }
    }
}
