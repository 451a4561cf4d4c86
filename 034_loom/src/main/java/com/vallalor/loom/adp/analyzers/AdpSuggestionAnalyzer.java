/*
 * Runs ADP suggestion analysis on a table built from either binning results or a node signature.
 * The filter's suggestion flags go to the task descriptor, and a null filter means an empty flag
 * set. The analyzer is asynchronous, so its task must call waitForComplete before reading results.
 */
package com.vallalor.loom.adp.analyzers;

import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.adp.suggestions.MaestroAdpSuggestionResult;
import com.vallalor.loom.adp.suggestions.datastructures.NodeSignature;
import com.vallalor.loom.adp.suggestions.datastructures.SuggestionFilter;
import com.vallalor.loom.adp.utils.MaestroAdpHelpers;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors.SuggestionAnalysisTaskDescriptor;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPAnalysisData;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.Table;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AdpSuggestionAnalyzer extends AdpAnalyzerBase<SuggestionAnalysisTaskDescriptor, MaestroAdpSuggestionResult> {

  public AdpSuggestionAnalyzer(ADPAnalysisData adpAnalysisData, Set<String> flags, AsyncRunner asyncRunner) {
    super(new SuggestionAnalysisTaskDescriptor(flags), adpAnalysisData, asyncRunner);    
  }

  public boolean isAsyncAnalyzer() {
    return true;
  }

  /**
   * Keeps only columns classified as user columns, that are not error fields, and that have a
   * binning entry. For example, with user column A binned, user error column B, and non-user
   * column C, only A goes into the table built from the bins.
   */
  public static AdpSuggestionAnalyzer createFromBinningResults(SuggestionFilter filter, 
                                                               Schema schema, 
                                                               Map<String, BinningResult> binningResults,
                                                               AsyncRunner asyncRunner) {

    // Only run suggestions on user fields without errors that were successfully binned
    List<OutputField> filteredFields = schema.columnSchema.stream()
        .filter(c -> c.fieldClassification == FieldClassification.user
                    && !c.errorField
                    && binningResults.keySet().contains(c.name))
        .collect(Collectors.toList());

    Table adpData = MaestroAdpHelpers.createAdpTableFromBins(filteredFields, binningResults);
    return new AdpSuggestionAnalyzer(adpData, filter != null ? filter.adpSuggestionFlags : ImmutableSet.of(), asyncRunner);
  }

  public static AdpSuggestionAnalyzer createFromNodeSignature(SuggestionFilter filter,
                                                              NodeSignature nodeSignature,
                                                              AsyncRunner asyncRunner) {
    // Builds the table from the node signature's columns, with no column filtering here.
    return new AdpSuggestionAnalyzer(MaestroAdpHelpers.createAdpTableFromNodeSignature(nodeSignature), filter != null ? filter.adpSuggestionFlags : ImmutableSet.of(), asyncRunner);
  }
}
