/*
 * Builds the labelling result either from an explicit completion flag, errors and labels, or from
 * an ADPResult through the base class MaestroAdpResult.
 */
package com.vallalor.loom.adp.labelling;

import com.vallalor.loom.adp.MaestroAdpResult;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.augmenteddataprep.api.outputs.ADPResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.SemanticRoleLabellingResult;

import java.util.List;
import java.util.Map;

public class MaestroAdpLabellingResult extends MaestroAdpResult<AdpLabellingAnalysisResult> {
    public MaestroAdpLabellingResult(boolean completed, List<AnalyzerException> errors, AdpLabellingAnalysisResult labelledValues) {
        super(completed, errors, labelledValues);
    }

    public MaestroAdpLabellingResult(ADPResult adpResult) {
        super(adpResult);
    }

    @Override
    protected AdpLabellingAnalysisResult createAnlysisResultsFromAdpResult(ADPResult result) {
        // Any other task result type fails this cast with ClassCastException; the returned map is
        // stored by reference, so merges write into it.
        SemanticRoleLabellingResult adpLabellingResults = (SemanticRoleLabellingResult)result.getResult();
        Map<Object, Boolean> labellingStatus = adpLabellingResults.getLabellingResults();
        return new AdpLabellingAnalysisResult(new Labels(labellingStatus));
    }
}
