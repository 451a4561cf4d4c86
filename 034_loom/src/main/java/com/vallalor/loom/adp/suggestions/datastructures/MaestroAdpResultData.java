/*
 * A concrete MaestroAdpResult, generic over the analysis-result type T. The completion flag, the
 * error list and the analysis result all go straight to the parent constructor.
 */
package com.vallalor.loom.adp.suggestions.datastructures;

import com.vallalor.loom.adp.AdpAnalysisResult;
import com.vallalor.loom.adp.MaestroAdpResult;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.augmenteddataprep.api.outputs.ADPResult;

import java.util.List;

public class MaestroAdpResultData<T extends AdpAnalysisResult> extends MaestroAdpResult<T> {
  public MaestroAdpResultData(boolean analysisComplete, List<AnalyzerException> errors, T analysisResult) {
    super(analysisComplete, errors, analysisResult);
  }

  @Override
  protected T createAnlysisResultsFromAdpResult(ADPResult adpResult) {
    return null;
  }
}
