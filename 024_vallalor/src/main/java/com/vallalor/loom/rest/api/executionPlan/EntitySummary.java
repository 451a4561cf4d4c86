/*
 * Holds the fields every entity summary shares, copied straight from the entity: name, row limit,
 * sampling settings, associated node ids and group-by fields.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.lang.api.logicalmodel.Entity;

import java.util.List;

/**
 * Jackson writes a type id under "entityType". With Id.NAME and no explicit name, that id is the
 * unqualified class name, such as "PivotEntitySummary".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "entityType")
public class EntitySummary {
  @JsonProperty public String name;
  @JsonProperty public Long rowLimit;
  @JsonProperty public Boolean randomSampling;
  @JsonProperty public List<String> associatedNodeIds;
  @JsonProperty public ImmutableList<FieldParameter> groupByFields;
  @JsonProperty public InputNode.SamplingType samplingType;

  public EntitySummary(Entity entity) {
    this.name = entity.getName();
    this.rowLimit = entity.getRowLimit();
    this.randomSampling = entity.getRandomSampling();
    this.associatedNodeIds = entity.getAssociatedNodeIds();
    this.groupByFields = entity.getGroupByFields();
    this.samplingType = entity.getSamplingType();
  }
}
