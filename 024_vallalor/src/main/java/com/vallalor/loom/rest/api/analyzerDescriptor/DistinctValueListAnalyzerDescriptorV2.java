/*
 * Maps a distinct-value-list context from JSON and lazily builds a single analyzer creator from
 * it, reusing that creator afterward.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.distinctValueListAnalyzer.DistinctValueListContextV2;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.DistinctValueListAnalyzerCreatorV2;

import javax.annotation.Nonnull;

public class DistinctValueListAnalyzerDescriptorV2 implements AnalyzerDescriptor {
  /**
   * Cache for getAnalyzerCreator; it stays null until the first call.
   */
  private DistinctValueListAnalyzerCreatorV2 analyzerCreator = null;
  @Nonnull
  @JsonProperty("distinctValueListContext")
  private DistinctValueListContextV2 distinctValueListContext;

  @Nonnull
  public DistinctValueListContextV2 getDistinctValueListContext() {
    return distinctValueListContext;
  }

  /**
   * Setting a new context after getAnalyzerCreator has run does not rebuild the cache. The earlier
   * creator, built from the old context, is still returned.
   */
  public DistinctValueListAnalyzerDescriptorV2 setDistinctValueListContext(DistinctValueListContextV2 context) {
    this.distinctValueListContext = context;
    return this;
  }

  @Override
  public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
    if (analyzerCreator == null) {
      analyzerCreator = new DistinctValueListAnalyzerCreatorV2(distinctValueListContext);
    }
    return analyzerCreator;
  }
}
