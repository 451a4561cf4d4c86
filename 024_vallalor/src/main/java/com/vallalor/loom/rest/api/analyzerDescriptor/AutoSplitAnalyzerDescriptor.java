/*
 * Carries an automatic split context from JSON and builds a split analyzer creator from it.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.patternAnalyzers.context.SplitContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.SplitAnalyzerCreator;

import javax.annotation.Nonnull;

public class AutoSplitAnalyzerDescriptor implements AnalyzerDescriptor {
  @Nonnull
  @JsonProperty("splitContext")
  private SplitContext splitContext;

  @Nonnull
  public SplitContext getSplitContext() {
    return splitContext;
  }

  public AutoSplitAnalyzerDescriptor setSplitContext(@Nonnull SplitContext splitContext) {
    this.splitContext = splitContext;
    return this;
  }

  /**
   * Builds a new creator on every call.
   */
  @Override
  public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
    return new SplitAnalyzerCreator(splitContext);
  }
}
