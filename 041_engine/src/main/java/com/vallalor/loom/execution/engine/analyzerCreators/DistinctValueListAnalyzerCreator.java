/*
 * Produces at most one distinct-value-list analyzer, and only for a resultant endpoint, from a
 * context fixed at construction. createAnalyzers asks AnalyzerRegistry for the factory registered
 * under DistinctValueListContext. It applies that factory to the stored context and to an
 * AnalysisContext that points at the context's column in the given schema, then wraps the result
 * in a one-element immutable list. The method returns null when the endpoint is not resultant or
 * the factory yields no analyzer.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.distinctValueListAnalyzer.DistinctValueListContext;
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

/** Creates an analyzer factories that build a single column analyzer. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DistinctValueListAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Names the column to analyze and is passed unchanged to the registered factory on each call.
   */
  private final DistinctValueListContext distinctValueListContext;

  public DistinctValueListAnalyzerCreator(@Nonnull DistinctValueListContext context) {
    this.distinctValueListContext = context;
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

    final String currentColumnName = distinctValueListContext.getColumnName();

    // The registry is keyed by context class. The function it returns takes this context plus an
    // AnalysisContext and builds the analyzer.
    BiFunction<DistinctValueListContext, AnalysisContext, Analyzer> analyzerBiF =
        AnalyzerRegistry.lookupCreator(DistinctValueListContext.class);

    Analyzer distinctValueListAnalyzer =
        analyzerBiF.apply(
            distinctValueListContext,
            new AnalysisContext(
                new FieldLookup(schema, currentColumnName), vizportalAdaptor, asyncRunner));

    // Guava's ImmutableList.of rejects null elements, so a missing analyzer has to become a null
    // return before wrapping.
    if (distinctValueListAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(distinctValueListAnalyzer);
  }
}
