/*
 * Node property that holds the operation type for a full refresh, the one for an incremental
 * refresh, and whether incremental is the default. Setters return this for chaining, merge keeps
 * this object, and the property never counts as empty.
 */
package com.vallalor.loom.doc.fileformat.v2020_2_1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.NodeProperty;

import java.util.Objects;

/**
 * NodeProperty class for controlling the output update options: the output operation types used for full and
 * incremental refresh, and whether incremental refresh is the default.
 */
public class OutputRefreshOptions extends NodeProperty {

  @JsonProperty("outputOperationType")
  private OutputOperationType outputOperationType;

  @JsonProperty("incrementalOutputOperationType")
  private OutputOperationType incrementalOutputOperationType;

  /**
   * No constructor sets this, so it stays false when the key is absent.
   */
  @JsonProperty("isIncrementalDefault")
  private boolean isIncrementalDefault;

  public OutputOperationType getOutputOperationType() {
    return outputOperationType;
  }

  public OutputRefreshOptions setOutputOperationType(final OutputOperationType outputOperationType) {
    this.outputOperationType = outputOperationType;
    return this;
  }

  public OutputOperationType getIncrementalOutputOperationType() {
    return incrementalOutputOperationType;
  }

  public OutputRefreshOptions setIncrementalOutputOperationType(final OutputOperationType
                                                                    incrementalOutputOperationType) {
    this.incrementalOutputOperationType = incrementalOutputOperationType;
    return this;
  }

  @JsonIgnore
  public boolean isIncrementalDefault() {
    return isIncrementalDefault;
  }

  @JsonIgnore
  public OutputRefreshOptions setIsIncrementalDefault(boolean value) {
    isIncrementalDefault = value;
    return this;
  }

  /**
   * Ignores other and returns this unchanged, so the receiving side's options win every merge.
   */
  @Override
  public NodeProperty merge(final NodeProperty other) {
    return this;
  }

  @Override
  @JsonIgnore
  public boolean isEmpty() {
    return false;
  }

  /**
   * The enum fields compare with == because each constant is a single instance, and two nulls
   * match each other.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OutputRefreshOptions that = (OutputRefreshOptions) o;
    return isIncrementalDefault == that.isIncrementalDefault &&
        outputOperationType == that.outputOperationType &&
        incrementalOutputOperationType == that.incrementalOutputOperationType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(outputOperationType, incrementalOutputOperationType, isIncrementalDefault);
  }
}
