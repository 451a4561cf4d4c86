/*
 * Builds a rank-calculation analyzer for an output, binding the stored rank context to the first
 * of its ranked columns in the given schema. Unlike the resultant or selected checks in the
 * sibling creators, the boolean flag is ignored here, so an analyzer is requested on every call.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.RankCalcContext;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.execution.engine.AnalyzerRegistry;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RankCalcAnalyzerCreator implements LoomEngine.AnalyzerCreator {
  private final RankCalcContext rankCalcContext;

  public RankCalcAnalyzerCreator(@Nonnull final RankCalcContext rankCalcContext) {
    this.rankCalcContext = rankCalcContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
    @Nonnull final OutputEndpoint endpoint,
    @Nonnull final Schema schema,
    final boolean isSelected,
    final VizportalAdaptor vizportalAdaptor,
    final AsyncRunner asyncRunner) {
    // Only the first ranked column feeds the field lookup; the context must hold at least one
    // ranked column or get(0) throws.
    final Analyzer rankCalcAnalyzer =
      AnalyzerRegistry.lookupCreator(RankCalcContext.class)
        .apply(
          rankCalcContext,
          new AnalysisContext(
            new FieldLookup(
              schema,
              rankCalcContext.getRankedColumns().get(0).getColumnName()),
            vizportalAdaptor,
            asyncRunner));
    // A null analyzer from the registry yields null, not an empty list.
    return rankCalcAnalyzer == null ? null : ImmutableList.of(rankCalcAnalyzer);
  }
}
