/*
 * Immutable holder for an entity's sampling settings: a row limit, a random-sampling flag,
 * group-by fields and a sampling type. Jackson reads them through the annotated constructor, and
 * the getters expose them.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.List;

public class SamplingConfig {

  final Long rowLimit;
  final Boolean useRandomSampling;
  final ImmutableList<FieldParameter> groupByFields;
  final InputNode.SamplingType samplingType;

  /**
   * useRandomSampling arrives as a primitive and is boxed into the Boolean field, so
   * getUseRandomSampling never returns null, even when rowLimit or groupByFields are null.
   */
  public SamplingConfig(
      @JsonProperty("rowLimit") Long rowLimit,
      @JsonProperty("useRandomSampling") boolean useRandomSampling,
      @JsonProperty("groupByFields") ImmutableList<FieldParameter> groupByFields,
      @JsonProperty("samplingType") InputNode.SamplingType samplingType) {
    this.rowLimit = rowLimit;
    this.useRandomSampling = useRandomSampling;
    this.groupByFields = groupByFields;
    this.samplingType = samplingType;
  }

  public Long getRowLimit() {
    return rowLimit;
  }

  public Boolean getUseRandomSampling() {
    return useRandomSampling;
  }

  public ImmutableList<FieldParameter> getGroupByFields() {
    return groupByFields;
  }

  public InputNode.SamplingType getSamplingType() {
    return samplingType;
  }

  /**
   * Returns null for null input and otherwise an ImmutableList copy; for example, a list [a, b]
   * becomes an immutable [a, b].
   */
  public static <V> ImmutableList<V> immutableOrNull(List<V> in) {
    if (in == null) {
      return null;
    }
    return ImmutableList.copyOf(in);
  }
}
