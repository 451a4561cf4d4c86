/*
 * Describes one outgoing edge to the node with nextNodeId, pairing a source namespace with a
 * target namespace. A null namespace becomes DEFAULT_NAMESPACE at construction, so equality and
 * hashing compare the filled-in values.
 */
package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

// Defines next node edge, which can include specific namespaced combinations of outputs
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeEdge {
  public static final String DEFAULT_NAMESPACE = "Default";
  public final String namespace;
  public final String nextNodeId;
  public final String nextNamespace;

  /**
   * Jackson builds edges through this creator, skipping unknown JSON properties.
   */
  @JsonCreator
  public NodeEdge(@JsonProperty("namespace") String namespace,
      @JsonProperty("nextNodeId") String nextNodeId,
      @JsonProperty("nextNamespace") String nextNamespace) {
    // Omitted namespace values default to "Default".
    this.namespace = namespace != null ? namespace : DEFAULT_NAMESPACE;
    this.nextNodeId = nextNodeId;
    this.nextNamespace = nextNamespace != null ? nextNamespace : DEFAULT_NAMESPACE;
  }

  // A trivial constructor that takes only the nextNodeId.
  public NodeEdge(String nextNodeId) {
    // Passes null for both namespaces so both become "Default", e.g. new NodeEdge("n2") equals new
    // NodeEdge("Default", "n2", "Default").
    this(null, nextNodeId, null);
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    else if (!(obj instanceof NodeEdge)) {
      return false;
    }
    else {
      NodeEdge nodeEdge = (NodeEdge)obj;
      // nextNodeId may be null, and Objects.equals treats two nulls as equal.
      return Objects.equals(namespace, nodeEdge.namespace)
          && Objects.equals(nextNodeId, nodeEdge.nextNodeId)
          && Objects.equals(nextNamespace, nodeEdge.nextNamespace);
    }
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal edges hash alike.
    return Objects.hash(namespace, nextNodeId, nextNamespace);
  }
}
