/*
 * Builds a tile-calculation analyzer for an output, bound to the first order-by column of the
 * stored context. Like the rank creator, it ignores the selected flag and always consults the
 * registry, returning null only when the registry's creator yields null.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.TileCalcContext;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.execution.engine.AnalyzerRegistry;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TileCalcAnalyzerCreator implements LoomEngine.AnalyzerCreator {
  /**
   * Held for the creator's lifetime and handed unchanged to the registry's creator on each call.
   */
  private final TileCalcContext tileCalcContext;

  public TileCalcAnalyzerCreator(@Nonnull final TileCalcContext tileCalcContext) {
    this.tileCalcContext = tileCalcContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull final OutputEndpoint endpoint,
      @Nonnull final Schema schema,
      final boolean isSelected,
      final VizportalAdaptor vizportalAdaptor,
      final AsyncRunner asyncRunner) {
    // The context needs at least one order-by column; an empty list makes get(0) throw before any
    // analyzer exists.
    final Analyzer tileCalcAnalyzer =
        AnalyzerRegistry.lookupCreator(TileCalcContext.class)
            .apply(
                tileCalcContext,
                new AnalysisContext(
                    new FieldLookup(
                        schema,
                        tileCalcContext.getOrderByColumns().get(0).getColumnName()),
                    vizportalAdaptor,
                    asyncRunner));
    // Wraps a non-null analyzer in a one-element immutable list.
    return tileCalcAnalyzer == null ? null : ImmutableList.of(tileCalcAnalyzer);
  }
}
