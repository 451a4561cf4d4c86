/*
 * Spawns one clustering analyzer for the field named in a fuzzy clustering context, and only for a
 * resultant endpoint. createAnalyzers takes the field name from the context and looks up the
 * factory registered under FuzzyClusteringContext. It applies that factory to the context and to
 * an AnalysisContext that combines a schema lookup of that field with the vizportal adaptor and
 * async runner. A non-resultant endpoint or a null analyzer gives a null return; otherwise the
 * method returns a one-element immutable list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.clusteringAnalyzers.FuzzyClusteringContext;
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

// Class to spawn clustering analyzer for candidate columns
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class FuzzyClusteringAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Supplies both the field to cluster and the settings that are passed to the factory.
   */
  private final FuzzyClusteringContext fuzzyClusteringContext;

  public FuzzyClusteringAnalyzerCreator(@Nonnull FuzzyClusteringContext fuzzyClusteringContext) {
    this.fuzzyClusteringContext = fuzzyClusteringContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull OutputEndpoint endpoint,
      @Nonnull Schema schema,
      boolean isResultant,
      VizportalAdaptor vizportalAdaptor,
      AsyncRunner asyncRunner) {

    // A non-resultant endpoint gets null, not an empty list.
    if (!isResultant) {
      return null;
    }

    // The FieldLookup below resolves this name against the given schema.
    final String fieldToCluster = fuzzyClusteringContext.getFieldName();

    final BiFunction<FuzzyClusteringContext, AnalysisContext, Analyzer> analyzerBiF =
        AnalyzerRegistry.lookupCreator(FuzzyClusteringContext.class);

    // The vizportal adaptor and async runner reach the analyzer only through this AnalysisContext.
    Analyzer clusteringAnalyzer =
        analyzerBiF.apply(
            fuzzyClusteringContext,
            new AnalysisContext(new FieldLookup(schema, fieldToCluster), vizportalAdaptor, asyncRunner));

    // ImmutableList.of rejects null, so a missing analyzer is returned as null before wrapping.
    if (clusteringAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(clusteringAnalyzer);
  }
}
