/*
 * Node property that holds a String-to-Boolean capturedFields map and an array of Node actions for
 * an output node, each serialized under its own JSON key. It cannot be merged and never reports
 * itself empty.
 */
package com.vallalor.loom.doc.fileformat.v2020_2_1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * Node property for mapping the fields coming into an output node to the
 * target schema.
 */
public class OutputFieldMapping extends NodeProperty {
  @JsonProperty("capturedFields")
  private Map<String, Boolean> capturedFields;
  @JsonProperty("actions")
  private Node[] actions;

  public Map<String, Boolean> getCapturedFields() {
    return capturedFields;
  }

  public OutputFieldMapping setCapturedFields(final Map<String, Boolean> capturedFields) {
    this.capturedFields = capturedFields;
    return this;
  }

  public Node[] getActions() {
    return actions;
  }

  public OutputFieldMapping setActions(final Node[] actions) {
    this.actions = actions;
    return this;
  }

  /**
   * Every call throws UnsupportedOperationException, so any merge of this property fails.
   */
  @Override
  public NodeProperty merge(final NodeProperty other) {
    throw new UnsupportedOperationException();
  }

  @Override
  @JsonIgnore
  public boolean isEmpty() {
    return false;
  }

  /**
   * The getClass test means a subclass instance never equals this one. Actions are compared
   * element by element through each Node's equals.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OutputFieldMapping that = (OutputFieldMapping) o;
    return Objects.equals(capturedFields, that.capturedFields) && Arrays.equals(actions, that.actions);
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode hashes actions by content, consistent with equals.
    return Objects.hash(capturedFields, Arrays.hashCode(actions));
  }
}
