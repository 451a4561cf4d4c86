/*
 * Creates the date-parse analyzer for the resultant endpoint. It reads the target field name from
 * the DateParseContext, looks up the creator registered for DateParseContext in AnalyzerRegistry,
 * and applies that creator with a new analysis context built from this endpoint's schema, the
 * vizportal adaptor and the async runner. The result is a one-element list, or null when the
 * endpoint isn't resultant or the registered creator returns null.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.patternAnalyzers.context.DateParseContext;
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

/**
 * AnalyzerCreator for creating Dateparse analyzers.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DateparseAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  private final DateParseContext dateParseContext;

  public DateparseAnalyzerCreator(@Nonnull DateParseContext dateParseContext) {
    this.dateParseContext = dateParseContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull OutputEndpoint endpoint,
      @Nonnull Schema schema,
      boolean isResultant,
      VizportalAdaptor vizportalAdaptor,
      AsyncRunner asyncRunner) {

    if (!isResultant) {
      // We only calculate DateParseAnalyzer result against the resultant endpoint
      return null;
    }
    // The field is looked up by name in the current schema, so the analyzer targets that column of
    // this endpoint's output.
    String fieldToDateparse = dateParseContext.getFieldName();
    BiFunction<DateParseContext, AnalysisContext, Analyzer> lookup =
        AnalyzerRegistry.lookupCreator(DateParseContext.class);
    Analyzer dateparseAnalyzer = lookup
        .apply(dateParseContext, new AnalysisContext(new FieldLookup(schema, fieldToDateparse), vizportalAdaptor, asyncRunner));

    // A null analyzer becomes a null list rather than a list holding null, because
    // ImmutableList.of rejects null elements.
    if (dateparseAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(dateparseAnalyzer);
  }
}
