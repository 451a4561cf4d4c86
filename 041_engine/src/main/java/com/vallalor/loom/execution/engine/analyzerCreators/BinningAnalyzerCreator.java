/*
 * Produces the binning analyzers for the resultant endpoint by handing the strategy map, the
 * default strategy and the bin selector to DomainAnalyzerCreator. Both a non-resultant endpoint
 * and a call that yields no analyzers return null rather than an empty list. The Jackson
 * field-visibility setting lets the three private fields be serialized directly.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.binStrategy.BinSelector;
import com.vallalor.loom.execution.engine.domainAnalyzers.DomainAnalyzerCreator;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * AnalyzerCreator for creating binning analyzers.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BinningAnalyzerCreator implements LoomEngine.AnalyzerCreator {

  /**
   * Strategies looked up by key; a key that is missing here falls back to defaultBinStrategy.
   */
  private final Map<String, BinStrategy> binStrategies;
  /** the default bin strategy to use if the strategy isn't in binStrategies map */
  private final BinStrategy defaultBinStrategy;

  /** the binning selection strategy. For details on usage see {@link DomainAnalyzerCreator}. */
  @Nullable
  private final BinSelector binSelector;

  public BinningAnalyzerCreator(
      @Nonnull Map<String, BinStrategy> binStrategies,
      @Nonnull BinStrategy defaultBinStrategy,
      @Nonnull BinSelector binSelector) {

    this.binStrategies = binStrategies;
    this.defaultBinStrategy = defaultBinStrategy;
    this.binSelector = binSelector;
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
      // We only calculate binning result against the resultant endpoint
      return null;
    }

    // The schema passed in is the endpoint's resultant schema, so the analyzers are built against
    // the columns this endpoint actually outputs.
    List<Analyzer> analyzers = DomainAnalyzerCreator.createAnalyzers(
        binStrategies,
        defaultBinStrategy,
        binSelector,
        schema,
        vizportalAdaptor);

    // An empty list becomes null, so CompositeAnalyzerCreator treats "no analyzers" the same as
    // "not applicable".
    return analyzers.size() > 0 ? analyzers : null;
  }
}
