/*
 * Carries a custom split context from JSON and builds a split analyzer creator from it.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.patternAnalyzers.context.CustomSplitContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.SplitAnalyzerCreator;

import javax.annotation.Nonnull;

public class CustomSplitAnalyzerDescriptor implements AnalyzerDescriptor {
  @Nonnull
  @JsonProperty("customSplitContext")
  private CustomSplitContext customSplitContext;

  @Nonnull
  public CustomSplitContext getCustomSplitContext() {
    return customSplitContext;
  }

  public CustomSplitAnalyzerDescriptor setCustomSplitContext(
      @Nonnull CustomSplitContext customSplitContext) {
    this.customSplitContext = customSplitContext;
    return this;
  }

  /**
   * Uses the same creator class as the automatic split descriptor, but hands it the custom context
   * instead of a SplitContext. A new creator is made on each call.
   */
  @Override
  public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
    return new SplitAnalyzerCreator(customSplitContext);
  }
}
