/*
 * Mutable accumulator for UnionEntity. Inputs go into an ordered list and output fields into a map
 * keyed by field name. build constructs the entity and then attaches the sampling config, which
 * the UnionEntity constructor does not accept.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionEntityBuilder extends EntityBuilder {

  private List<Entity> inputEntities;
  private Map<String, LogicalField> outputFields;
  private SamplingConfig samplingConfig;

  public UnionEntityBuilder(String name) {
    this.name = name;
    inputEntities = new ArrayList<>();
    outputFields = new HashMap<>();
    samplingConfig = null;
  }

  public UnionEntityBuilder addEntity(Entity input) {
    inputEntities.add(input);
    return this;
  }

  /**
   * Keys by getName, so adding a second field with the same name replaces the first; removing a
   * name that is absent does nothing.
   */
  public UnionEntityBuilder addOutputField(LogicalField outputField) {
    outputFields.put(outputField.getName(), outputField);
    return this;
  }

  public UnionEntityBuilder removeOutputField(String outputFieldName) {
    outputFields.remove(outputFieldName);
    return this;
  }

  /**
   * Returns the builder's own list, so changes made through it show up in the next build.
   */
  public List<Entity> getInputEntities() {
    return this.inputEntities;
  }

  public UnionEntityBuilder setSamplingConfig(SamplingConfig samplingConfig) {
    this.samplingConfig = samplingConfig;
    return this;
  }

  @Override
  public UnionEntity build() {
    UnionEntity unionEntity =
        new UnionEntity(
            name,
            immutable(inputEntities),
            immutable(outputFields),
            getRowLimit(),
            getRandomSampling(),
            immutable(associatedNodeIds),
            getGroupByFields(),
            getSamplingType());
    unionEntity.setSamplingConfig(samplingConfig);
    return unionEntity;
  }
}
