/*
 * Creates one split analyzer for a resultant output, choosing between two registered creators by
 * the runtime type of the stored context. A CustomSplitContext goes to the creator registered for
 * CustomSplitContext, and any other SplitContext goes to the one for SplitContext. Both paths
 * share one AnalysisContext built from the context's field name and the schema.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.patternAnalyzers.context.CustomSplitContext;
import com.vallalor.loom.analyzers.patternAnalyzers.context.SplitContext;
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
public class SplitAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  private final SplitContext splitContext;

  public SplitAnalyzerCreator(@Nonnull final SplitContext splitContext) {
    this.splitContext = splitContext;
  }


  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(@Nonnull final OutputEndpoint endpoint, @Nonnull final Schema schema, final boolean isResultant, final VizportalAdaptor vizportalAdaptor, final AsyncRunner asyncRunner) {
    // Non-resultant outputs yield null before any lookup is built.
    if (!isResultant) {
      return null;
    }

    final String fieldToSplit = splitContext.getFieldName();

    final FieldLookup fieldLookup = new FieldLookup(schema, fieldToSplit);
    final AnalysisContext analysisContext = new AnalysisContext(fieldLookup, vizportalAdaptor, asyncRunner);

    // The subclass is tested here because a CustomSplitContext is also a SplitContext; without
    // this branch it would reach the automatic split creator.
    if (splitContext instanceof CustomSplitContext) {
      // Guava's ImmutableList.of rejects null, so both registered creators must return an analyzer
      // here.
      return ImmutableList.of(createCustomSplitAnalyzer(analysisContext));
    } else {
      return ImmutableList.of(createAutoSplitAnalyzer(analysisContext));
    }
  }

  private Analyzer createCustomSplitAnalyzer(AnalysisContext analysisContext) {
    // The cast holds only because this method is reached after the instanceof test.
    return AnalyzerRegistry.lookupCreator(CustomSplitContext.class)
        .apply((CustomSplitContext) splitContext, analysisContext);
  }

  private Analyzer createAutoSplitAnalyzer(AnalysisContext analysisContext) {
    return AnalyzerRegistry.lookupCreator(SplitContext.class)
        .apply(splitContext, analysisContext);
  }
}
