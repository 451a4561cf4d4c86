/*
 * Holds the outcome of running one endpoint: either a failure carrying a LoomException, or the
 * rows, schema, binning results, other analyzer results and evaluation timings of a successful
 * run. The two constructors set disjoint states, so a caller can test getLoomException for null to
 * tell which kind it holds. getAnalyzerErrors gathers errors reported by individual analyses,
 * which a successful result may still carry.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerAndResult;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.lang.api.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LoomRunEndpointResult {

  /**
   * Null for a successful result; set only by the failure constructor.
   */
  private final LoomException loomException;
  private final Map<String, BinningResult> binningResults;
  private final boolean isCacheSampled;
  private final List<RowResult> rowResult;
  private final Schema schema;
  private final List<AnalyzerAndResult> analyzerResults;
  private final AnalyzerEvaluationTimings analyzerEvaluationTimings;

  public LoomRunEndpointResult(Map<String, BinningResult> binningResults,
      boolean isCacheSampled,
      List<RowResult> rowResult,
      Schema schema,
      List<AnalyzerAndResult> analyzerResults,
      AnalyzerEvaluationTimings analyzerEvaluationTimings) {
    this.loomException = null;
    this.binningResults = binningResults;
    this.isCacheSampled = isCacheSampled;
    this.rowResult = rowResult;
    this.schema = schema;
    this.analyzerResults = analyzerResults;
    this.analyzerEvaluationTimings = analyzerEvaluationTimings;
  }

  /**
   * Failure result: every data field is null and isCacheSampled is false, so callers must check
   * getLoomException before using the other getters.
   */
  public LoomRunEndpointResult(LoomException loomException) {
    this.loomException = loomException;
    this.binningResults = null;
    this.isCacheSampled = false;
    this.rowResult = null;
    this.schema = null;
    this.analyzerResults = null;
    this.analyzerEvaluationTimings = null;
  }

  public LoomException getLoomException() {
    return loomException;
  }

  public Map<String, BinningResult> getBinningResults() {
    return binningResults;
  }

  public boolean getIsCacheSampled() {
    return isCacheSampled;
  }

  public List<RowResult> getRowResult() {
    return rowResult;
  }

  public Schema getSchema() {
    return schema;
  }

  public List<AnalyzerAndResult> getAnalyzerResults() {
    return analyzerResults;
  }

  public AnalyzerEvaluationTimings getAnalyzerEvaluationTimings() {
    return analyzerEvaluationTimings;
  }

  /**
   * Merges the binning results and the analyzer results into one list, then collects the errors of
   * each non-null result. For example, two binning results with one error each plus one analyzer
   * result with none give a list of two. A failure result gives an empty list, not null.
   */
  public List<LoomException> getAnalyzerErrors() {
    List<AnalysisResult> allAnalysisResult = new ArrayList<>();
    if (binningResults != null && ! binningResults.isEmpty()) {
      allAnalysisResult.addAll(binningResults.values());
    }
    if (analyzerResults != null && ! analyzerResults.isEmpty()) {
      List<AnalysisResult> otherAnalysisResults =
        analyzerResults.stream().map(ar -> ar.result).collect(Collectors.toList());
      allAnalysisResult.addAll(otherAnalysisResults);
    }

    List<LoomException> ret = new ArrayList<>();
    for (AnalysisResult result : allAnalysisResult) {
      // Skips analyzer entries whose result is null.
      if (result != null) {
        ret.addAll(result.getErrors());
      }
    }
    return ret;
  }
}
