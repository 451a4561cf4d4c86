package com.vallalor.loom.rest.api.schema;

import com.vallalor.loom.lang.api.IntermediateField;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/** Contains the schema data for all nodes in a flow */
public class FullFlowMetadata {
  /**
   * Both fields are null until set. Setters return this for chaining.
   */
  private List<IntermediateField> intermediateFields;
  private Map<String, FlowNodeMetadata> nodeToSchema;

  /**
   * Gets the fields for each intermediate table present in the flow
   *
   * @return List of intermediate fields
   */
  public List<IntermediateField> getIntermediateFields() {
    return intermediateFields;
  }

  public FullFlowMetadata setIntermediateFields(List<IntermediateField> intermediateFields) {
    this.intermediateFields = intermediateFields;
    return this;
  }

  /**
   * Gets the schema of each node in the flow
   *
   * @return map from node identifier to the schema for that node
   */
  public Map<String, FlowNodeMetadata> getNodeToSchema() {
    return nodeToSchema;
  }

  public FullFlowMetadata setNodeToSchema(@Nonnull Map<String, FlowNodeMetadata> nodeToSchema) {
    this.nodeToSchema = nodeToSchema;
    return this;
  }
}
