/*
 * Creates the total-row-count analyzer for a resultant output. The analysis context is built with
 * a FieldLookup whose field name is null, so this analyzer is given no column, only the schema,
 * adaptor and async runner.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.totalRowCountAnalyzer.TotalRowCountAnalyzerContext;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.execution.engine.AnalyzerRegistry;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TotalRowCountAnalyzerCreator implements LoomEngine.AnalyzerCreator {
  /**
   * Jackson can read and write this private field because field auto-detection covers any
   * visibility.
   */
  private final TotalRowCountAnalyzerContext totalRowCountAnalyzerContext;

  public TotalRowCountAnalyzerCreator(
      @Nonnull final TotalRowCountAnalyzerContext totalRowCountAnalyzerContext) {
    this.totalRowCountAnalyzerContext = totalRowCountAnalyzerContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull final OutputEndpoint endpoint,
      @Nonnull final Schema schema,
      final boolean isResultant,
      final VizportalAdaptor vizportalAdaptor,
      final AsyncRunner asyncRunner) {
    // Non-resultant outputs get null without touching the registry.
    if (!isResultant) {
      return null;
    }

    // The null field name passes the schema without naming a column; the registry path is
    // otherwise the same as in the other creators.
    final Analyzer totalRowCountAnalyzer =
        AnalyzerRegistry.lookupCreator(TotalRowCountAnalyzerContext.class)
            .apply(
                totalRowCountAnalyzerContext,
                new AnalysisContext(
                    new FieldLookup(schema, null),
                    vizportalAdaptor,
                    asyncRunner));
    // A null from the registry becomes null; anything else becomes a one-element immutable list.
    return totalRowCountAnalyzer == null ? null : ImmutableList.of(totalRowCountAnalyzer);
  }
}
