package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.Lists;
import com.vallalor.loom.doc.versioning.SerializeWithDocumentFeature;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a logical node in a Prep flow.
 *
 * Nodes will always have a baseType, which can be input, transform, output, container
 * or superNode. Subclasses of Node are special purpose node kinds.
 */
@SuppressWarnings("unused")
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "nodeType")
public class Node {
  // The name of the node, optional for all base types
  @JsonProperty
  String name;

  // The ID for the node, required for all base types
  @NotNull
  @JsonProperty
  String id;

  // The base type of the node
  @NotNull
  @JsonProperty
  NodeBaseType baseType;

  // The next nodes that follow node's input (if any)
  @JsonProperty
  List<NodeEdge> nextNodes;

  // Are we serializing the results for this node for later use?
  @JsonProperty
  boolean serialize;

  // A human-authored description for the node.
  @JsonProperty
  @SerializeWithDocumentFeature(id = "document.v2018_2_2.Flow")
  String description;

  // Mapping id for auto-titled nodes
  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_NULL)
  String suggestionId;

  public Node(NodeBaseType baseType) {
    this.baseType = baseType;
  }

  // Copy constructor.
  protected Node(Node input) {
    this.name = input.name;
    this.id = input.id;
    this.baseType = input.baseType;
    this.serialize = input.serialize;
    // Builds a new list so edits to the copy's edges leave the original untouched. The NodeEdge
    // objects themselves are shared, and their fields are final.
    this.nextNodes = Lists.newArrayList(input.getNextNodes());
    this.description = input.description;
    this.suggestionId = input.suggestionId;
  }

  public String getId() {
    return id;
  }

  public Node setId(String id) {
    this.id = id;
    return this;
  }

  public String getName() {
    return name;
  }

  public Node setName(String name) {
    this.name = name;
    return this;
  }

  public NodeBaseType getBaseType() {
    return baseType;
  }

  public Node setBaseType(NodeBaseType baseType) {
    this.baseType = baseType;
    return this;
  }

  /**
   * Creates the list on first use so callers can append to it. This turns a null field into an
   * empty list, and equals and hashCode treat null and empty as different.
   */
  public List<NodeEdge> getNextNodes() {
    if (this.nextNodes == null) {
      this.nextNodes = new ArrayList<>();
    }
    return this.nextNodes;
  }

  public Node setNextNodes(List<NodeEdge> nextNodes) {
    this.nextNodes = nextNodes;
    return this;
  }

  public Node addNextNode(NodeEdge nextNode) {
    if (this.nextNodes == null) {
      this.nextNodes = new ArrayList<>();
    }
    this.nextNodes.add(nextNode);
    return this;
  }

  public boolean isSerialize() {
    return serialize;
  }

  public Node setSerialize(boolean serialize) {
    this.serialize = serialize;
    return this;
  }

  public String getDescription() {
    return description;
  }

  public Node setDescription(String description) {
    this.description = description;
    return this;
  }

  /**
   * Returns true if this node requires a server connection to resolve any
   * inputs and/or compile properly.  Subclasses override this where needed.
   */
  public boolean needsServerConnection() {
    // Returns false here; subclasses that need a server override it.
    return false;
  }

  /**
   * Compares every field, including nextNodes in order, but not the concrete subclass. Subclasses
   * with extra fields override this.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof Node)) {
      return false;
    } else {
      Node node = (Node) obj;
      return serialize == node.serialize
          && Objects.equals(name, node.name)
          && Objects.equals(id, node.id)
          && baseType == node.baseType
          && Objects.equals(nextNodes, node.nextNodes)
          && Objects.equals(description, node.description)
          && Objects.equals(suggestionId, node.suggestionId);
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, id, baseType, nextNodes, serialize, description, suggestionId);
  }
}
