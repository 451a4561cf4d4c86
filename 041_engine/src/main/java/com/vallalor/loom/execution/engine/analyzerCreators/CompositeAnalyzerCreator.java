/*
 * Runs a keyed set of analyzer creators against the same endpoint and concatenates their analyzers
 * into one list, in the map's iteration order. It also records which creator key produced each
 * non-binning analyzer, so results can later be matched back to their key. That map is rebuilt on
 * each createAnalyzers call, and getAnalyzerKeyMap fails until the first call has run.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CompositeAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  private final Map<String, LoomEngine.AnalyzerCreator> analyzerCreators;
  /**
   * Replaced on every createAnalyzers call, so it reflects only the endpoint processed most
   * recently.
   */
  private Map<Analyzer, String> analyzerKeyMap;

  public CompositeAnalyzerCreator(Map<String, LoomEngine.AnalyzerCreator> analyzerCreators) {
    this.analyzerCreators = analyzerCreators;
  }

  public Map<Analyzer, String> getAnalyzerKeyMap() {
    // Throws IllegalStateException until a createAnalyzers call has completed.
    Preconditions.checkState(analyzerKeyMap != null, "createAnalyzers must be called before retrieving the analyzerKeyMap");
    return analyzerKeyMap;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull OutputEndpoint endpoint,
      @Nonnull Schema schema,
      boolean isSelected,
      VizportalAdaptor vizportalAdaptor,
      AsyncRunner asyncRunner) {
    ImmutableMap.Builder<Analyzer, String> mapBuilder = ImmutableMap.builder();
    ImmutableList.Builder<Analyzer> listBuilder = ImmutableList.builder();
    for (Map.Entry<String, LoomEngine.AnalyzerCreator> entry : analyzerCreators.entrySet()) {
      List<Analyzer> analyzers =
        entry.getValue().createAnalyzers(endpoint, schema, isSelected, vizportalAdaptor, asyncRunner);
      if (analyzers != null) {
        listBuilder.addAll(analyzers);
        // A creator whose analyzers are all binning analyzers may return several and is left out
        // of the key map; any other creator must return exactly one. For example, two non-binning
        // analyzers from one creator fail the check below with IllegalStateException. allMatch is
        // true for an empty list, so an empty list is skipped here.
        boolean isLegacyBinningAnalyzer = analyzers.stream().allMatch(Analyzer::isBinningAnalyzer);
        if (!isLegacyBinningAnalyzer) {
          Preconditions.checkState(
            analyzers.size() == 1,
            "CompositeAnalyzerCreator only supports AnalyzerCreators" +
              " that create a single analyzer");
          mapBuilder.put(analyzers.get(0), entry.getKey());
        }
      }
    }
    // Guava's builder throws IllegalArgumentException at build if the same analyzer instance was
    // put under two keys.
    analyzerKeyMap = mapBuilder.build();
    List<Analyzer> retVal = listBuilder.build();
    // Null when no creator produced any analyzer.
    return retVal.size() > 0 ? retVal : null;
  }
}
