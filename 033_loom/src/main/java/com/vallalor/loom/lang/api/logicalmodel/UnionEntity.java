/*
 * An entity that combines several input entities under one set of output fields. The Jackson
 * constructor passes the name, fields, limits and sampling settings to Entity and keeps the input
 * list. The sampling config starts as null and is attached afterwards through setSamplingConfig,
 * which UnionEntityBuilder.build does. toBuilder and build move state back and forth between this
 * class and UnionEntityBuilder.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

public class UnionEntity extends Entity {

  private ImmutableList<Entity> inputEntities;
  /**
   * This is not a constructor argument: it is serialized under its field name and filled only by
   * setSamplingConfig after construction.
   */
  @JsonProperty private SamplingConfig samplingConfig;

  @JsonCreator
  public UnionEntity(
      @JsonProperty("name") String name,
      @JsonProperty("inputEntities") ImmutableList<Entity> inputEntities,
      @JsonProperty("outputFields") ImmutableMap<String, LogicalField> outputFields,
      @JsonProperty("rowLimit") Long rowLimit,
      @JsonProperty("randomSampling") Boolean randomSampling,
      @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds,
      @JsonProperty("groupByFields") ImmutableList<FieldParameter> groupByFields,
      @JsonProperty("samplingType") InputNode.SamplingType samplingType) {
    super(
        name,
        outputFields,
        rowLimit,
        randomSampling,
        associatedNodeIds,
        groupByFields,
        samplingType);

    this.inputEntities = inputEntities;
    this.samplingConfig = null;
  }

  public static UnionEntityBuilder builder(String name) {
    return new UnionEntityBuilder(name);
  }

  public ImmutableList<Entity> getInputEntities() {
    return this.inputEntities;
  }

  /**
   * Replays the state into a fresh builder: inputs in list order, output fields keyed again by
   * name, then the sampling config, associated node ids, group-by fields and sampling type.
   */
  @Override
  public UnionEntityBuilder toBuilder() {
    UnionEntityBuilder builder = new UnionEntityBuilder(getName());
    for (Entity inputEntity : inputEntities) {
      builder.addEntity(inputEntity);
    }
    for (LogicalField entry : getFields().values()) {
      builder.addOutputField(entry);
    }
    builder.setSamplingConfig(this.samplingConfig);
    builder.setAssociatedNodeIds(getAssociatedNodeIds());
    builder.setGroupByFields(getGroupByFields());
    builder.setSamplingType(getSamplingType());

    return builder;
  }

  /**
   * Mutates this otherwise constructor-built entity in place and returns it for chaining.
   */
  public UnionEntity setSamplingConfig(SamplingConfig samplingConfig) {
    this.samplingConfig = samplingConfig;
    return this;
  }

  public SamplingConfig getSamplingConfig() {
    return samplingConfig;
  }
}
