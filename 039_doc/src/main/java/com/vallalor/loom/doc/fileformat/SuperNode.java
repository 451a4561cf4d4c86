package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A SuperNode is an action node expanded to include optional annotation nodes. These annotation nodes
 * apply edits before or after the action node.
 * SuperNode is generic as it allows for the inner action node to be of any concrete TransformNode type.
 */
public class SuperNode<T extends TransformNode> extends Node {
  // Transform nodes to apply before the action happens.
  @JsonProperty("beforeActionAnnotations")
  private List<SuperNodeAnnotation> beforeActionAnnotations;

  // Transform nodes to apply after the action happens.
  @JsonProperty("afterActionAnnotations")
  private List<SuperNodeAnnotation> afterActionAnnotations;

  // The action node this SuperNode wraps
  @JsonProperty("actionNode")
  private TransformNode actionNode;

  /**
   * The annotation lists stay null until they are set or the first before-annotation is added.
   */
  public SuperNode() {
    super(NodeBaseType.superNode);
  }

  public List<SuperNodeAnnotation> getBeforeActionAnnotations() {
    return beforeActionAnnotations;
  }

  public SuperNode<T> setBeforeActionAnnotations(List<SuperNodeAnnotation> beforeActionAnnotations) {
    this.beforeActionAnnotations = beforeActionAnnotations;
    return this;
  }

  /**
   * Creates the list on first add. Annotations stay in the order they are added.
   */
  public SuperNode<T> addBeforeActionAnnotation(SuperNodeAnnotation beforeActionAnnotation) {
    if (this.beforeActionAnnotations == null) {
      this.beforeActionAnnotations = new ArrayList<>();
    }
    this.beforeActionAnnotations.add(beforeActionAnnotation);
    return this;
  }

  /**
   * May return null; unlike the before-list, there is no add method that creates this list.
   */
  public List<SuperNodeAnnotation> getAfterActionAnnotations() {
    return afterActionAnnotations;
  }

  public SuperNode<T> setAfterActionAnnotations(List<SuperNodeAnnotation> afterActionAnnotations) {
    this.afterActionAnnotations = afterActionAnnotations;
    return this;
  }

  /**
   * Typed as TransformNode, not T, so any TransformNode can be stored here.
   */
  public TransformNode getActionNode() {
    return actionNode;
  }

  public SuperNode<T> setActionNode(TransformNode actionNode) {
    this.actionNode = actionNode;
    return this;
  }

  /**
   * The instanceof check ignores T, so SuperNodes with the same fields but different type
   * arguments are equal. A null list and an empty list count as different.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof SuperNode)) {
      return false;
    } else if (!super.equals(obj)) {
      return false;
    } else {
      SuperNode<?> other = (SuperNode<?>) obj;
      return Objects.equals(this.beforeActionAnnotations, other.beforeActionAnnotations)
          && Objects.equals(this.afterActionAnnotations, other.afterActionAnnotations)
          && Objects.equals(this.actionNode, other.actionNode);
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), beforeActionAnnotations, afterActionAnnotations, actionNode);
  }
}
