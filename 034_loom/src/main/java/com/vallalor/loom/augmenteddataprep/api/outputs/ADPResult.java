/*
 * Immutable snapshot of a run as getResults reports it: the completion flag, the result found, and
 * the run's shared error info.
 */
package com.vallalor.loom.augmenteddataprep.api.outputs;

import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.AnalysisTaskResult;

/** Where a run stands: whether it completed, what it found, and what failed. */
public class ADPResult {
    private final boolean analysisComplete;
    /**
     * Null while the run is still going, and also after a failed run.
     */
    private final AnalysisTaskResult result;
    /**
     * Shared with the run, so exceptions recorded after this snapshot was made still show here.
     */
    private final ADPErrorInfo errorInfo;

    public ADPResult(boolean analysisComplete, AnalysisTaskResult result, ADPErrorInfo errorInfo) {
        this.analysisComplete = analysisComplete;
        this.result = result;
        this.errorInfo = errorInfo;
    }

    public boolean isAnalysisComplete() {
        return analysisComplete;
    }

    public AnalysisTaskResult getResult() {
        return result;
    }

    public ADPErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
