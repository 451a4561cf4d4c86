/*
 * Builds a single BinV2Analyzer for one field id, wrapping the column analyzer that
 * BinStrategyBuilder makes from the configured bin strategy. It produces an analyzer only for the
 * endpoint flagged by the boolean argument, and only when the schema has an output field for that
 * id. In every other case it returns null, which CompositeAnalyzerCreator skips.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.baseBinners.BinAnalyzer;
import com.vallalor.loom.analyzers.binv2.BinV2Analyzer;
import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.domainBuilder.BinStrategyBuilder;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * BinV2AnalyzerCreator creates a BinV2Analyzer for a field.
 */
public class BinV2AnalyzerCreator implements LoomEngine.AnalyzerCreator {

  private final String fieldId;
  private final BinStrategy binStrategy;

  public BinV2AnalyzerCreator(String fieldId, BinStrategy binStrategy) {
    this.fieldId = fieldId;
    this.binStrategy = binStrategy;
  }

  @Nullable
  @Override
  public List<Analyzer> createAnalyzers(
      @Nonnull OutputEndpoint endpoint,
      @Nonnull Schema schema,
      boolean isSelected,
      VizportalAdaptor vizportalAdaptor,
      AsyncRunner asyncRunner) {
    if (!isSelected) {
      // We only calculate binning result against the selected endpoint
      return null;
    }

    // Resolves the field id against this endpoint's schema; a null current output field means the
    // field is absent here.
    FieldLookup fieldLookup = FieldLookup.createLookupForFieldId(schema, fieldId);
    if (fieldLookup.getCurrentOutputField() != null) {
      Analyzer analyzer = BinStrategyBuilder.createColumnAnalyzer(binStrategy, fieldLookup, vizportalAdaptor);
      // The cast below relies on every BinStrategy mapping to a BinAnalyzer. With assertions
      // disabled, any other type fails at the cast with ClassCastException instead.
      assert analyzer instanceof BinAnalyzer: "All BinStrategy types expected to be registered to BinAnalyzer";
      return ImmutableList.of(new BinV2Analyzer((BinAnalyzer) analyzer));
    } else {
      // The current endpoint does not have this field
      return null;
    }
  }

}
