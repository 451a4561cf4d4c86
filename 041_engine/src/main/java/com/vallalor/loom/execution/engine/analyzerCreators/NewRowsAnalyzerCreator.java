/*
 * Builds the new-rows analyzer for an output whose data is resultant, binding the stored context
 * to its new-rows column in the output schema and returning it as a one-element list. The engine
 * calls createAnalyzers for each output. The context is the class's only state, and Jackson can
 * serialize that private field because field auto-detection is set to any visibility.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.newRowsAnalyzer.NewRowsAnalyzerContext;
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
public class NewRowsAnalyzerCreator implements LoomEngine.AnalyzerCreator {
  private final NewRowsAnalyzerContext newRowsAnalyzerContext;

  public NewRowsAnalyzerCreator(@Nonnull final NewRowsAnalyzerContext newRowsAnalyzerContext) {
    this.newRowsAnalyzerContext = newRowsAnalyzerContext;
  }

  /**
   * Returns null rather than an empty list when no analyzer applies, so callers must treat null as
   * none.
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
    // The registry resolves the creator by context class, and the analyzer is bound to the
    // new-rows column of this schema.
    final Analyzer newRowsAnalyzer =
        AnalyzerRegistry.lookupCreator(NewRowsAnalyzerContext.class)
            .apply(
                newRowsAnalyzerContext,
                new AnalysisContext(
                    new FieldLookup(
                        schema,
                        newRowsAnalyzerContext.getNewRowsColumn()),
                    vizportalAdaptor,
                    asyncRunner));
    return newRowsAnalyzer == null ? null : ImmutableList.of(newRowsAnalyzer);
  }
}
