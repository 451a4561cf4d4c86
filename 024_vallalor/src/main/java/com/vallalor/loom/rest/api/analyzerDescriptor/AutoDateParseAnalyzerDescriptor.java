/*
 * Carries a date-parse context from JSON and hands it to a new date-parse analyzer creator.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.patternAnalyzers.context.DateParseContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.DateparseAnalyzerCreator;

import javax.annotation.Nonnull;

public class AutoDateParseAnalyzerDescriptor implements AnalyzerDescriptor {
  @Nonnull
  @JsonProperty("dateparseContext")
  private DateParseContext dateparseContext;

  @Nonnull
  public DateParseContext getDateparseContext() {
    return dateparseContext;
  }

  public AutoDateParseAnalyzerDescriptor setDateparseContext(
      @Nonnull DateParseContext dateparseContext) {
    this.dateparseContext = dateparseContext;
    return this;
  }

  /**
   * Builds a fresh creator on each call, unlike the distinct-value descriptor, which caches one.
   */
  @Override
  public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
    return new DateparseAnalyzerCreator(dateparseContext);
  }
}
