/*
 * Wraps a single synchronous semantic-role labelling analyzer. With exactly one analyzer, the
 * inherited getAnalysisResults returns that analyzer's result directly, so no merge step is
 * involved.
 */
package com.vallalor.loom.adp.analysisTasks;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.adp.analyzers.AdpLabellingAnalyzer;
import com.vallalor.loom.adp.labelling.MaestroAdpLabellingResult;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPAnalysisData;
import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;

import java.util.List;

public class SemanticValueLabelerAnalysisTask extends MaestroAdpAnalysisTaskBase<MaestroAdpLabellingResult> {
  public SemanticValueLabelerAnalysisTask(SemanticRole semanticRole, ADPAnalysisData adpAnalysisData, AsyncRunner asyncRunner) {
    super(ImmutableList.of(new AdpLabellingAnalyzer(semanticRole, adpAnalysisData, asyncRunner)));
  }

  /**
   * Always returns null whatever list is given. Labelling results are read through
   * getAnalysisResults instead.
   */
  public MaestroAdpLabellingResult mergeResults(List<MaestroAdpLabellingResult> results) {
    return null;
  }
}
