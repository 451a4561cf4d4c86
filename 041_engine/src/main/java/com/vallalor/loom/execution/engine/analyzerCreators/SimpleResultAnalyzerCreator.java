/*
 * Creates the simple-result analyzer for a resultant output, binding its context to the column
 * named by getHwmColumn in the output schema. Non-resultant outputs and a null creator result both
 * produce null; otherwise the caller receives an immutable one-element list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.simpleResultAnalyzer.SimpleResultAnalyzerContext;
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
public class SimpleResultAnalyzerCreator implements LoomEngine.AnalyzerCreator {
  private final SimpleResultAnalyzerContext simpleResultAnalyzerContext;

  public SimpleResultAnalyzerCreator(@Nonnull final SimpleResultAnalyzerContext simpleResultAnalyzerContext) {
    this.simpleResultAnalyzerContext = simpleResultAnalyzerContext;
  }

  /**
   * Nullable return: null is the signal for no analyzer, never an empty list.
   */
  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull final OutputEndpoint endpoint,
      @Nonnull final Schema schema,
      final boolean isResultant,
      final VizportalAdaptor vizportalAdaptor,
      final AsyncRunner asyncRunner) {
    if (!isResultant) {
      return null;
    }

    // The column name is passed unchecked to FieldLookup, so how a name absent from the schema is
    // handled rests with that class.
    final String hwmColumn = simpleResultAnalyzerContext.getHwmColumn();
    final Analyzer simpleResultAnalyzer =
        AnalyzerRegistry.lookupCreator(SimpleResultAnalyzerContext.class)
            .apply(
                simpleResultAnalyzerContext,
                new AnalysisContext(
                    new FieldLookup(schema, hwmColumn),
                    vizportalAdaptor,
                    asyncRunner));
    // ImmutableList.of gives callers a list they cannot modify.
    return simpleResultAnalyzer == null ? null : ImmutableList.of(simpleResultAnalyzer);
  }
}
