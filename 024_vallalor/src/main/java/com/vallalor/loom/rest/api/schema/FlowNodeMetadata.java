package com.vallalor.loom.rest.api.schema;

import com.vallalor.loom.lang.api.EndpointMetadata;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Class containing the metadata of a single node in a flow:
 *
 * <p>- previous: map from previous node id to endpoint metadata for that previous node<br>
 * - outputIntermediateFields: map from output name to intermediate fields which are output in that
 * output<br>
 * - unchangedFields: map from previous node id to intermediate fields which are unchanged from the
 * corresponding previous node<br>
 * - hash: the hash of the node
 */
public class FlowNodeMetadata {
  private Map<String, EndpointMetadata> previous;
  /**
   * Values are integer lists naming intermediate fields. For example, {"out1": [0, 3]} means
   * output out1 carries fields 0 and 3.
   */
  private Map<String, List<Integer>> outputIntermediateFields;
  private Map<String, List<Integer>> unchangedFields;
  private String hash;
  /**
   * These four may legitimately stay null. Consumers must check before use.
   */
  @Nullable private String impliedExpression;
  @Nullable private Map<String, String> impliedAttributes;
  @Nullable private Set<String> fieldDependencies;
  @Nullable private Map<String, List<Integer>> selectionDependentOutputFields;

  public Map<String, EndpointMetadata> getPrevious() {
    return previous;
  }

  /**
   * Each setter returns this, so a node's metadata can be built in one chain, e.g. new
   * FlowNodeMetadata().setHash(h).setPrevious(p). No setter copies its argument.
   */
  public FlowNodeMetadata setPrevious(Map<String, EndpointMetadata> previous) {
    this.previous = previous;
    return this;
  }

  public Map<String, List<Integer>> getOutputIntermediateFields() {
    return outputIntermediateFields;
  }

  public FlowNodeMetadata setOutputIntermediateFields(
      Map<String, List<Integer>> outputIntermediateFields) {
    this.outputIntermediateFields = outputIntermediateFields;
    return this;
  }

  public Map<String, List<Integer>> getUnchangedFields() {
    return unchangedFields;
  }

  public FlowNodeMetadata setUnchangedFields(Map<String, List<Integer>> unchangedFields) {
    this.unchangedFields = unchangedFields;
    return this;
  }

  public String getHash() {
    return hash;
  }

  public FlowNodeMetadata setHash(String hash) {
    this.hash = hash;
    return this;
  }

  @Nullable
  public String getImpliedExpression() {
    return impliedExpression;
  }

  public FlowNodeMetadata setImpliedExpression(@Nullable String impliedExpression) {
    this.impliedExpression = impliedExpression;
    return this;
  }

  @Nullable
  public Map<String, String> getImpliedAttributes() {
    return impliedAttributes;
  }

  public FlowNodeMetadata setImpliedAttributes(@Nullable Map<String, String> impliedAttributes) {
    this.impliedAttributes = impliedAttributes;
    return this;
  }

  @Nullable
  public Set<String> getFieldDependencies() {
    return fieldDependencies;
  }

  public FlowNodeMetadata setFieldDependencies(@Nullable Set<String> fieldDependencies) {
    this.fieldDependencies = fieldDependencies;
    return this;
  }

  @Nullable
  public Map<String, List<Integer>> getSelectionDependentOutputFields() {
    return selectionDependentOutputFields;
  }

  public FlowNodeMetadata setSelectionDependentOutputFields(
      @Nullable Map<String, List<Integer>> selectionDependentOutputFields) {
    this.selectionDependentOutputFields = selectionDependentOutputFields;
    return this;
  }
}
