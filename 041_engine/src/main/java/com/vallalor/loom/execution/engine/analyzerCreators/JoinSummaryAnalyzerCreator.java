/*
 * Spawns one join summary analyzer, and only for a resultant endpoint, from a context fixed at
 * construction. createAnalyzers takes the join-type field name from the context and looks up the
 * factory registered under JoinSummaryAnalyzerContext. It applies the factory to the context and
 * to an AnalysisContext that targets that field in the schema. The method returns null for a
 * non-resultant endpoint or when the factory returns null; otherwise it returns a one-element
 * immutable list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.joinAnalyzers.JoinSummaryAnalyzerContext;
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

// Class to spawn Join summary analyzer for candidate columns
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class JoinSummaryAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Names the join-type field and is handed unchanged to the registered factory.
   */
  private final JoinSummaryAnalyzerContext joinSummaryAnalyzerContext;

  public JoinSummaryAnalyzerCreator(
      @Nonnull JoinSummaryAnalyzerContext joinSummaryAnalyzerContext) {
    this.joinSummaryAnalyzerContext = joinSummaryAnalyzerContext;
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

    // Despite the variable name, this holds the join-type field name, and the FieldLookup below
    // resolves it in the schema.
    final String fieldToCluster = joinSummaryAnalyzerContext.getJoinTypeFieldName();

    // The registry is looked up by context class on every call.
    final BiFunction<JoinSummaryAnalyzerContext, AnalysisContext, Analyzer>
        analyzerBiF = AnalyzerRegistry.lookupCreator(JoinSummaryAnalyzerContext.class);

    Analyzer joinSummaryAnalyzer =
        analyzerBiF.apply(
            joinSummaryAnalyzerContext,
            new AnalysisContext(
                new FieldLookup(schema, fieldToCluster), vizportalAdaptor, asyncRunner));

    // ImmutableList.of rejects null elements, hence the early null return.
    if (joinSummaryAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(joinSummaryAnalyzer);
  }
}
