package com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults;

import java.util.Map;

/** Each labelled value with whether it is valid for the role. */
public class SemanticRoleLabellingResult extends AnalysisTaskResult {
    private final Map<Object, Boolean> labellingResults;

    public SemanticRoleLabellingResult(Map<Object, Boolean> labellingResults) {
        this.labellingResults = labellingResults;
    }

    public Map<Object, Boolean> getLabellingResults() {
        return labellingResults;
    }
}
