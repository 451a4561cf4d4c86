/*
 * Creates the semantic-role publisher analyzer for a selected output, following the same steps as
 * the filter creator but with the publisher context. It reads the field name, looks it up in the
 * schema and asks the registry's creator for that context class. A non-null result is wrapped in a
 * one-element immutable list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers.SemanticRolePublisherContext;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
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
public class SemanticRolePublisherAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * This is the creator's only state, so analyzers from separate calls share this one context
   * object.
   */
  private final SemanticRolePublisherContext semanticRolePublisherContext;

  public SemanticRolePublisherAnalyzerCreator(@Nonnull final SemanticRolePublisherContext semanticRolePublisherContext) {
    this.semanticRolePublisherContext = semanticRolePublisherContext;
  }


  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(@Nonnull final OutputEndpoint endpoint, @Nonnull final Schema schema, final boolean isSelected, final VizportalAdaptor vizportalAdaptor, final AsyncRunner asyncRunner) {
    // An unselected output short-circuits to null before any registry lookup.
    if (!isSelected) {
      return null;
    }

    final String fieldToAnalyze = semanticRolePublisherContext.getFieldName();
    final Analyzer semanticRolePublisherAnalyzer = AnalyzerRegistry.lookupCreator(SemanticRolePublisherContext.class).apply(
      semanticRolePublisherContext,
      new AnalysisContext(new FieldLookup(schema, fieldToAnalyze), vizportalAdaptor,
        asyncRunner));
    // Null from the registry also maps to null, so callers see the same result in both no-analyzer
    // cases.
    return semanticRolePublisherAnalyzer == null ? null : ImmutableList.of(semanticRolePublisherAnalyzer);

  }
}
