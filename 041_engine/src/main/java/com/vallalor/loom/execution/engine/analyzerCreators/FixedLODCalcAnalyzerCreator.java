/*
 * Produces one fixed-LOD calc analyzer, and only when the endpoint is selected, from a context
 * given at construction. createAnalyzers gets the factory registered under FixedLODCalcContext and
 * applies it to the context and to an AnalysisContext whose field lookup targets the context's
 * aggregation column. The method returns null when the endpoint is not selected or the factory
 * yields nothing; otherwise it returns a one-element immutable list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.FixedLODCalcContext;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.execution.engine.AnalyzerRegistry;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;
import java.util.function.BiFunction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FixedLODCalcAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Names the aggregation column and is passed unchanged to the registered factory.
   */
  private final FixedLODCalcContext fixedLODCalcContext;

  public FixedLODCalcAnalyzerCreator(@Nonnull FixedLODCalcContext fixedLODCalcContext) {
    this.fixedLODCalcContext = fixedLODCalcContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull OutputEndpoint endpoint,
      @Nonnull Schema schema,
      boolean isSelected,
      VizportalAdaptor vizportalAdaptor,
      AsyncRunner asyncRunner) {

    // The flag here is named isSelected, but it fills the same interface slot that other creators
    // call isResultant. When it is false the method returns null.
    if (!isSelected) {
      return null;
    }

    // Resolved from AnalyzerRegistry by the context class on each call.
    final BiFunction<FixedLODCalcContext, AnalysisContext, Analyzer> analyzerBiF =
        AnalyzerRegistry.lookupCreator(FixedLODCalcContext.class);

    Analyzer fixedLODCalcAnalyzer =
        analyzerBiF.apply(
            fixedLODCalcContext,
            new AnalysisContext(
                new FieldLookup(schema, fixedLODCalcContext.getAggregationColumn()),
                vizportalAdaptor,
                asyncRunner));

    // A null analyzer is returned as null because ImmutableList.of does not accept null elements.
    if (fixedLODCalcAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(fixedLODCalcAnalyzer);
  }
}
