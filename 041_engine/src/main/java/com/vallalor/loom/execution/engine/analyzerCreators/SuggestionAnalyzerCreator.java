/*
 * Creates a suggestion analyzer for a resultant output from the context's list of fields. The
 * helper in SuggestionAnalyzerUtils narrows that list against the schema. When at least one field
 * remains, the first one is bound through FieldLookup and passed with the context to the
 * registry's creator.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.adpAnalyzers.SuggestionAnalyzerUtils;
import com.vallalor.loom.analyzers.adpAnalyzers.SuggestionContext;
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
public class SuggestionAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  private final SuggestionContext suggestionContext;

  public SuggestionAnalyzerCreator(@Nonnull final SuggestionContext suggestionContext) {
    this.suggestionContext = suggestionContext;
  }


  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(@Nonnull final OutputEndpoint endpoint, @Nonnull final Schema schema, final boolean isResultant, final VizportalAdaptor vizportalAdaptor, final AsyncRunner asyncRunner) {
    if (!isResultant) {
      return null;
    }

    // The helper receives both the context fields and the schema; only its result, not the raw
    // context list, decides whether an analyzer is built.
    final List<String> fieldsInSchema = SuggestionAnalyzerUtils.getFieldsInSchemaWithoutSpatial(suggestionContext.getFields(), schema);
    // If fields [a, b] both survive the helper, the lookup uses a alone; an empty result skips the
    // registry and returns null.
    if (fieldsInSchema.size() > 0) {
      final Analyzer suggestionAnalyzer = AnalyzerRegistry.lookupCreator(SuggestionContext.class).apply(
        suggestionContext,
        // TODO: circumvent analyzer machinery to support multiple-field analysis
        new AnalysisContext(new FieldLookup(schema, fieldsInSchema.get(0)), vizportalAdaptor,
          asyncRunner));
      return suggestionAnalyzer == null ? null : ImmutableList.of(suggestionAnalyzer);
    } else {
      return null;
    }
  }
}
