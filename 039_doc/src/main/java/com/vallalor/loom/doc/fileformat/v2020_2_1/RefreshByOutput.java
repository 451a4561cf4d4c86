/*
 * Incremental-refresh configuration that names a control field, an output node id and an output
 * field on top of the inherited enabled flag. Values arrive through the four-argument constructor
 * or the chaining setters. Merging uses IncrementalConfiguration's flag-based choice.
 */
package com.vallalor.loom.doc.fileformat.v2020_2_1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Configurations related to incremental refresh
 */
public class RefreshByOutput extends IncrementalConfiguration {

  @JsonProperty("controlFieldName")
  private String controlFieldName;

  @JsonProperty("outputNodeId")
  private String outputNodeId;

  @JsonProperty("outputFieldName")
  private String outputFieldName;

  /**
   * Leaves the three names null and the inherited flag false.
   */
  public RefreshByOutput() {
  }

  public RefreshByOutput(boolean incrementalEnabled,
                         String controlFieldName,
                         String outputNodeId,
                         String outputFieldName) {
    super(incrementalEnabled);
    this.controlFieldName = controlFieldName;
    this.outputNodeId = outputNodeId;
    this.outputFieldName = outputFieldName;
  }

  public String getControlFieldName() {
    return this.controlFieldName;
  }

  public RefreshByOutput setControlFieldName(String fieldName) {
    this.controlFieldName = fieldName;
    return this;
  }

  public String getOutputNodeId() {
    return this.outputNodeId;
  }

  public RefreshByOutput setOutputNodeId(String outputNodeId) {
    this.outputNodeId = outputNodeId;
    return this;
  }

  public String getOutputFieldName() {
    return this.outputFieldName;
  }

  public RefreshByOutput setOutputFieldName(String fieldName) {
    this.outputFieldName = fieldName;
    return this;
  }

  @Override
  @JsonIgnore
  public boolean isEmpty() {
    return false;
  }

  /**
   * Only the three strings are compared and hashed, not incrementalEnabled. Two objects that
   * differ only in that flag are therefore equal, while merge still picks between them by the
   * flag.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RefreshByOutput that = (RefreshByOutput) o;
    return
    Objects.equals(controlFieldName, that.controlFieldName) &&
      Objects.equals(outputNodeId, that.outputNodeId) &&
      Objects.equals(outputFieldName, that.outputFieldName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(controlFieldName, outputNodeId, outputFieldName);
  }
}
