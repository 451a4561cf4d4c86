/*
 * Builds one column min/max analyzer, and only for a resultant endpoint, from a context fixed at
 * construction. createAnalyzers looks up the factory registered under MinMaxColumnAnalyzerContext
 * in AnalyzerRegistry. It applies the factory to the stored context and to an AnalysisContext
 * whose field lookup targets the context's column in the given schema. The method returns null
 * when the endpoint is not resultant or the factory yields no analyzer; otherwise it returns a
 * single-element immutable list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.execution.MinMaxColumnAnalyzerContext;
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

/** Creates an analyzer factory to build a column min and max analyzer. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MinMaxColumnAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Names the column whose minimum and maximum are analyzed, and is passed unchanged to the
   * registered factory.
   */
  private final MinMaxColumnAnalyzerContext minMaxColumnAnalyzerContext;

  public MinMaxColumnAnalyzerCreator(
      @Nonnull MinMaxColumnAnalyzerContext minMaxColumnAnalyzerContext) {
    this.minMaxColumnAnalyzerContext = minMaxColumnAnalyzerContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull OutputEndpoint endpoint,
      @Nonnull Schema schema,
      boolean isResultant,
      VizportalAdaptor vizportalAdaptor,
      AsyncRunner asyncRunner) {

    // A non-resultant endpoint gets null, not an empty list, so callers must check for null.
    if (!isResultant) {
      return null;
    }

    // The registry is keyed by the context class. The function takes this context and an
    // AnalysisContext and returns the analyzer.
    final BiFunction<MinMaxColumnAnalyzerContext, AnalysisContext, Analyzer>
        minMaxColumnDistinctLimitAnalyzerBF =
            AnalyzerRegistry.lookupCreator(MinMaxColumnAnalyzerContext.class);

    // The FieldLookup resolves the context's column name against this call's schema, so the same
    // creator can serve different schemas.
    Analyzer minMaxColumnAnalyzer =
        minMaxColumnDistinctLimitAnalyzerBF.apply(
            minMaxColumnAnalyzerContext,
            new AnalysisContext(
                new FieldLookup(schema, minMaxColumnAnalyzerContext.getColumnName()),
                vizportalAdaptor,
                asyncRunner));

    // Guava's ImmutableList.of throws on a null element, so a missing analyzer is returned as null
    // before wrapping.
    if (minMaxColumnAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(minMaxColumnAnalyzer);
  }
}
