/*
 * Describes binning of a single field with one strategy, mapped from the JSON keys fieldId and
 * binStrategy, and creates a matching version-two bin analyzer creator.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.BinV2AnalyzerCreator;

public class BinV2AnalyzerDescriptor implements AnalyzerDescriptor {
  @JsonProperty
  private String fieldId;

  @JsonProperty
  private BinStrategy binStrategy;

  public BinV2AnalyzerDescriptor() {
  }

  public BinV2AnalyzerDescriptor(String fieldId, BinStrategy binStrategy) {
    this.fieldId = fieldId;
    this.binStrategy = binStrategy;
  }

  public String getFieldId() {
    return fieldId;
  }

  public BinStrategy getBinStrategy() {
    return binStrategy;
  }

  public BinV2AnalyzerDescriptor setFieldId(String fieldId) {
    this.fieldId = fieldId;
    return this;
  }

  public BinV2AnalyzerDescriptor setBinStrategy(BinStrategy binStrategy) {
    this.binStrategy = binStrategy;
    return this;
  }

  /**
   * Builds a new creator on every call, from the current field values.
   */
  @Override
  public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
    return new BinV2AnalyzerCreator(fieldId, binStrategy);
  }
}
