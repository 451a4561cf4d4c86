/*
 * Produces at most one distinct-value-list analyzer, using the V2 context, and only for a
 * resultant endpoint. createAnalyzers looks up the factory registered under
 * DistinctValueListContextV2 and applies it to the stored context and to an AnalysisContext aimed
 * at the context's column in the schema. The single analyzer comes back in an immutable list. The
 * method returns null when the endpoint is not resultant, when no factory is registered, or when
 * the factory returns no analyzer.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.distinctValueListAnalyzer.DistinctValueListContextV2;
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
public class DistinctValueListAnalyzerCreatorV2 implements LoomEngine.AnalyzerCreator {

  /**
   * Supplies the column name and is the first argument handed to the registered V2 factory.
   */
  private final DistinctValueListContextV2 distinctValueListContext;

  public DistinctValueListAnalyzerCreatorV2(@Nonnull DistinctValueListContextV2 context) {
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

    // A non-resultant endpoint gets null rather than an empty list.
    if (!isResultant) {
      return null;
    }

    final String currentColumnName = distinctValueListContext.getColumnName();

    // The lookup is keyed by the V2 context class, so it finds a different factory from the one
    // used for DistinctValueListContext.
    BiFunction<DistinctValueListContextV2, AnalysisContext, Analyzer> analyzerBiF =
        AnalyzerRegistry.lookupCreator(DistinctValueListContextV2.class);

    // With no factory registered, this throws AssertionError when assertions are enabled; without
    // them the method returns null, the same result as when no analyzer is needed.
    if (analyzerBiF == null) {
      assert (false) : "can't find analyzer bi-function for DistinctValueListContextV2";
      return null;
    }

    Analyzer distinctValueListAnalyzer =
        analyzerBiF.apply(
            distinctValueListContext,
            new AnalysisContext(
                new FieldLookup(schema, currentColumnName), vizportalAdaptor, asyncRunner));

    // ImmutableList.of rejects null, so an absent analyzer has to be returned as null before
    // wrapping.
    if (distinctValueListAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(distinctValueListAnalyzer);
  }
}
