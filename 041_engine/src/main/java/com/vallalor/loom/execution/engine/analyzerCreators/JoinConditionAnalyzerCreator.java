/*
 * Spawns one join-condition analyzer for the condition field of a join context, and only when the
 * endpoint is selected. createAnalyzers reads the condition field directly from the context and
 * gets the factory registered under JoinConditionAnalyzerContext. It applies the factory to the
 * context and to an AnalysisContext that points at that field in the schema. The method returns
 * null when the endpoint is not selected or no analyzer is produced; otherwise it returns a
 * single-element immutable list.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.joinAnalyzers.JoinConditionAnalyzerContext;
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

// Class to spawn JoinCondition analyzer for candidate columns
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class JoinConditionAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Holds the condition field and any other settings the registered factory reads.
   */
  private final JoinConditionAnalyzerContext joinConditionAnalyzerContext;

  public JoinConditionAnalyzerCreator(
      @Nonnull JoinConditionAnalyzerContext joinConditionAnalyzerContext) {
    this.joinConditionAnalyzerContext = joinConditionAnalyzerContext;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull OutputEndpoint endpoint,
      @Nonnull Schema schema,
      boolean isSelected,
      VizportalAdaptor vizportalAdaptor,
      AsyncRunner asyncRunner) {

    // The isSelected flag fills the interface's resultant slot; when it is false the method
    // returns null.
    if (!isSelected) {
      return null;
    }

    // Read as a public field of the context, not through a getter.
    final String conditionField = joinConditionAnalyzerContext.conditionField;

    // Keyed by the context class, so each analyzer kind in the registry has its own factory.
    final BiFunction<JoinConditionAnalyzerContext, AnalysisContext, Analyzer>
        analyzerBiF = AnalyzerRegistry.lookupCreator(JoinConditionAnalyzerContext.class);

    Analyzer joinConditionAnalyzer =
        analyzerBiF.apply(
            joinConditionAnalyzerContext,
            new AnalysisContext(
                new FieldLookup(schema, conditionField), vizportalAdaptor, asyncRunner));

    // ImmutableList.of does not accept null, so an absent analyzer becomes a null return.
    if (joinConditionAnalyzer == null) {
      return null;
    }

    return ImmutableList.of(joinConditionAnalyzer);
  }
}
