/*
 * Creates the semantic-role filter analyzer for an output only when the caller marks it selected.
 * The stored context supplies the field name, which is resolved against the output schema through
 * a FieldLookup. That lookup, the adaptor and the async runner go to the creator the registry
 * holds for the context class, and the single analyzer comes back in an immutable list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers.SemanticRoleFilterContext;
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
public class SemanticRoleFilterAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Serialized by Jackson despite being private, because fields of any visibility are
   * auto-detected.
   */
  private final SemanticRoleFilterContext semanticRoleFilterContext;

  public SemanticRoleFilterAnalyzerCreator(@Nonnull final SemanticRoleFilterContext semanticRoleFilterContext) {
    this.semanticRoleFilterContext = semanticRoleFilterContext;
  }


  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(@Nonnull final OutputEndpoint endpoint, @Nonnull final Schema schema, final boolean isSelected, final VizportalAdaptor vizportalAdaptor, final AsyncRunner asyncRunner) {
    // Unselected outputs get null, which callers read as no analyzers.
    if (!isSelected) {
      return null;
    }

    final String fieldToAnalyze = semanticRoleFilterContext.getFieldName();
    final Analyzer semanticRoleFilterAnalyzer = AnalyzerRegistry.lookupCreator(SemanticRoleFilterContext.class).apply(
      semanticRoleFilterContext,
      new AnalysisContext(new FieldLookup(schema, fieldToAnalyze), vizportalAdaptor,
        asyncRunner));
    return semanticRoleFilterAnalyzer == null ? null : ImmutableList.of(semanticRoleFilterAnalyzer);

  }
}
