/*
 * Pairs a version, handed to the parent result, with a node signature that is set once in the
 * constructor and only read back through its getter.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.adp.suggestions.datastructures.NodeSignature;
import com.vallalor.loom.analyzers.api.AnalysisResult;

public class SuggestionAnalyzerResult extends AnalysisResult {

    private final NodeSignature nodeSignature;

    public SuggestionAnalyzerResult(@JsonProperty("version") long version, NodeSignature nodeSignature) {
        super(version);
        this.nodeSignature = nodeSignature;
    }

    public NodeSignature getNodeSignature() {
        return nodeSignature;
    }
}
