/*
 * Groups per-key bin strategies, a default strategy and an optional bin selector, all mapped from
 * JSON by field name, and passes them to a binning analyzer creator.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.BinningAnalyzerCreator;
import com.vallalor.loom.execution.engine.binStrategy.BinSelector;

import java.util.Map;

import javax.annotation.Nullable;

public class BinAnalyzerDescriptor implements AnalyzerDescriptor {

  @JsonProperty
  private Map<String, BinStrategy> binStrategies;

  @JsonProperty
  private BinSelector binSelector;

  @JsonProperty
  private BinStrategy defaultBinStrategy;

  public Map<String, BinStrategy> getBinStrategies() {
    return binStrategies;
  }

  public BinAnalyzerDescriptor setBinStrategies(Map<String, BinStrategy> binStrategies) {
    this.binStrategies = binStrategies;
    return this;
  }

  public BinSelector getBinSelector() {
    return binSelector;
  }

  public BinAnalyzerDescriptor setBinSelector(@Nullable BinSelector binSelector) {
    this.binSelector = binSelector;
    return this;
  }

  public BinStrategy getDefaultBinStrategy() {
    return defaultBinStrategy;
  }

  public BinAnalyzerDescriptor setDefaultBinStrategy(BinStrategy defaultBinStrategy) {
    this.defaultBinStrategy = defaultBinStrategy;
    return this;
  }

  @Override
  public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
    // The argument order differs from the field order: strategies first, then the default, then
    // the selector.
    return new BinningAnalyzerCreator(binStrategies, defaultBinStrategy, binSelector);
  }
}
