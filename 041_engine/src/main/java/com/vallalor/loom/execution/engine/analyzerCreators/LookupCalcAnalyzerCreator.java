/*
 * Builds one lookup-calc analyzer from a context given at construction. Unlike the other creators
 * here, it does not check the isSelected flag, so an analyzer is attempted for every endpoint.
 * createAnalyzers applies the factory registered under LookupCalcContext to the context and to an
 * AnalysisContext keyed on the first order-by column. The method returns null only when the
 * factory yields no analyzer; otherwise it returns a one-element immutable list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.LookupCalcContext;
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

public class LookupCalcAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Supplies the order-by columns and is passed unchanged to the registered factory.
   */
  private final LookupCalcContext lookupCalcContext;

  public LookupCalcAnalyzerCreator(@Nonnull LookupCalcContext lookupCalcContext) {
    this.lookupCalcContext = lookupCalcContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull OutputEndpoint endpoint,
      @Nonnull Schema schema,
      boolean isSelected,
      VizportalAdaptor vizportalAdaptor,
      AsyncRunner asyncRunner) {

    // Resolved from AnalyzerRegistry by the context class.
    final BiFunction<LookupCalcContext, AnalysisContext, Analyzer> analyzerBiF =
        AnalyzerRegistry.lookupCreator(LookupCalcContext.class);

    // Only the first order-by column sets the FieldLookup. An empty order-by list makes get(0)
    // throw IndexOutOfBoundsException.
    Analyzer lookupCalcAnalyzer =
        analyzerBiF.apply(
            lookupCalcContext,
            new AnalysisContext(
                new FieldLookup(
                    schema, lookupCalcContext.getOrderByColumns().get(0).getColumnName()),
                vizportalAdaptor,
                asyncRunner));

    // A null analyzer is returned as null because ImmutableList.of does not accept null.
    if (lookupCalcAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(lookupCalcAnalyzer);
  }
}
