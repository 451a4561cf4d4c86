/*
 * Carries a fuzzy clustering context from JSON and builds a fuzzy clustering analyzer creator from
 * it on each call.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.clusteringAnalyzers.FuzzyClusteringContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.FuzzyClusteringAnalyzerCreator;

import javax.annotation.Nonnull;

public class FuzzyClusteringAnalyzerDescriptor implements AnalyzerDescriptor {
  @Nonnull
  @JsonProperty("fuzzyClusteringContext")
  private FuzzyClusteringContext fuzzyClusteringContext;

  @Nonnull
  public FuzzyClusteringContext getFuzzyClusteringContext() {
    return fuzzyClusteringContext;
  }

  public FuzzyClusteringAnalyzerDescriptor setFuzzyClusteringContext(
      @Nonnull FuzzyClusteringContext fuzzyClusteringContext) {
    this.fuzzyClusteringContext = fuzzyClusteringContext;
    return this;
  }

  @Override
  public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
    return new FuzzyClusteringAnalyzerCreator(fuzzyClusteringContext);
  }
}
