package com.vallalor.loom.adp.analyzers;

import com.vallalor.loom.adp.suggestions.MaestroAdpSuggestionResult;
import com.vallalor.loom.adp.suggestions.datastructures.NodeSignature;
import com.vallalor.loom.adp.utils.MaestroAdpHelpers;
import com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors.TableSuggestionAnalysisTaskDescriptor;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;

/**
 * Runs table suggestion analysis on the columns of a node signature.
 */
public class AdpNodeSuggestionAnalyzer extends AdpAnalyzerBase<TableSuggestionAnalysisTaskDescriptor, MaestroAdpSuggestionResult> {

  /**
   * Run table-level analysis on the table built from the node signature.
   */
  public AdpNodeSuggestionAnalyzer(NodeSignature nodeSignature, AsyncRunner asyncRunner) {
    super(new TableSuggestionAnalysisTaskDescriptor(),
          MaestroAdpHelpers.createAdpTableFromNodeSignature(nodeSignature),
          asyncRunner);
  }

  /**
   * Asynchronous: run returns once ADP has started, and results are complete only after
   * waitForComplete.
   */
  public boolean isAsyncAnalyzer() {
    return true;
  }
}
