/*
 * Builds a suggestion task from one or two analyzers and returns a single ranked suggestion
 * result. With a binning or node-signature source and a non-node scope, an ADP suggestion analyzer
 * comes first and a Maestro cleaning-action analyzer second. The order matters because the base
 * merge copies the first non-null analysis result and folds later ones into it. Node scope uses
 * only the table-level node analyzer. The expected call order is run, then waitForComplete so
 * asynchronous ADP work finishes, then getAnalysisResults.
 */
package com.vallalor.loom.adp.analysisTasks;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.adp.MaestroAdpResult;
import com.vallalor.loom.adp.analyzers.AdpNodeSuggestionAnalyzer;
import com.vallalor.loom.adp.analyzers.AdpSuggestionAnalyzer;
import com.vallalor.loom.adp.analyzers.MaestroAdpAnalyzer;
import com.vallalor.loom.adp.analyzers.MaestroSuggestionAnalyzer;
import com.vallalor.loom.adp.suggestions.AdpSuggestionAnalysisResult;
import com.vallalor.loom.adp.suggestions.MaestroAdpSuggestionResult;
import com.vallalor.loom.adp.suggestions.SuggestionRanker;
import com.vallalor.loom.adp.suggestions.datastructures.NodeSignature;
import com.vallalor.loom.adp.suggestions.datastructures.SuggestionFilter;
import com.vallalor.loom.adp.suggestions.datastructures.SuggestionScope;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SuggestionAnalysisTask extends MaestroAdpAnalysisTaskBase<MaestroAdpSuggestionResult> {
  /**
   * One ranker per task, reused by every call to getAnalysisResults.
   */
  private final SuggestionRanker ranker = new SuggestionRanker(2);
  public SuggestionAnalysisTask(List<MaestroAdpAnalyzer<MaestroAdpSuggestionResult>> analyzers) {
    super(analyzers);
  }

  /**
   * Both analyzers read the same binning results. The ADP one is asynchronous, so run returns
   * before it finishes, while the Maestro one completes inside run.
   */
  public SuggestionAnalysisTask(SuggestionFilter filter, Schema schema, Map<String, BinningResult> binningResults, AsyncRunner asyncRunner) {
    super(ImmutableList.of(AdpSuggestionAnalyzer.createFromBinningResults(filter, schema, binningResults, asyncRunner),
                               MaestroSuggestionAnalyzer.createFromBinningResults(filter, schema, binningResults)));
  }

  public SuggestionAnalysisTask(SuggestionFilter filter, NodeSignature nodeSignature, VizportalAdaptor vizportalAdaptor, AsyncRunner asyncRunner) {
    super(checkEnabled(filter, nodeSignature, vizportalAdaptor, asyncRunner));
  }

  /**
   * Builds a task with only the node-level table analyzer, without consulting any filter.
   */
  public static SuggestionAnalysisTask nodeSuggestionAnalysis(NodeSignature nodeSignature, AsyncRunner asyncRunner) {
    List<MaestroAdpAnalyzer<MaestroAdpSuggestionResult>> analyzers = ImmutableList.of(new AdpNodeSuggestionAnalyzer(nodeSignature, asyncRunner));
    return new SuggestionAnalysisTask(analyzers);
  }

  
  /**
   * Results are merged and then ranked on every call, so repeated calls rebuild the ranked result.
   * The base merge reads each analyzer's results again rather than the collected list, skips
   * analyzers with no result, and concatenates errors. The ranked suggestions then replace the
   * merged analysis result, while the completion flag and errors are kept.
   */
  public MaestroAdpSuggestionResult getAnalysisResults() {
    List<MaestroAdpSuggestionResult> analysisResults = analyzers.stream().map(analyzer -> analyzer.getAnalysisResults()).collect(Collectors.toList());

    // merge all analyzer results
    MaestroAdpResult mergeResults = super.mergeResults(analysisResults);
    AdpSuggestionAnalysisResult rankedSuggestions = ranker.rank((AdpSuggestionAnalysisResult)mergeResults.analysisResult);
    return new MaestroAdpSuggestionResult(mergeResults.analysisComplete, mergeResults.errors, rankedSuggestions);
  }

  /**
   * A NODE-scope filter gives only the node table analyzer. A null filter, or any other scope,
   * gives the ADP and Maestro pair built from the node signature.
   */
  private static List<MaestroAdpAnalyzer<MaestroAdpSuggestionResult>> checkEnabled(SuggestionFilter filter, NodeSignature nodeSignature, VizportalAdaptor vizportalAdaptor, AsyncRunner asyncRunner) {
    if (filter != null && filter.suggestionScope == SuggestionScope.NODE) {
      return ImmutableList.of(new AdpNodeSuggestionAnalyzer(nodeSignature, asyncRunner));
    }

    return ImmutableList.of(AdpSuggestionAnalyzer.createFromNodeSignature(filter, nodeSignature, asyncRunner),
                            MaestroSuggestionAnalyzer.createFromNodeSignature(filter, nodeSignature, vizportalAdaptor));
  }
}
