package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * An annotation pertaining to a SuperNode. Annotations apply transform operations before or after
 * the SuperNode's action node.
 */
public class SuperNodeAnnotation {
  // The namespace of the SuperNode being annotated
  @JsonProperty("namespace")
  private String namespace;

  // The annotation defined as a TransformNode.
  @JsonProperty("annotationNode")
  private TransformNode annotationNode;

  /**
   * Leaves both fields null until they are set.
   */
  public SuperNodeAnnotation() {}

  public SuperNodeAnnotation(String namespace, TransformNode annotationNode) {
    this.namespace = namespace;
    this.annotationNode = annotationNode;
  }

  public String getNamespace() {
    return namespace;
  }

  public SuperNodeAnnotation setNamespace(String namespace) {
    this.namespace = namespace;
    return this;
  }

  public TransformNode getAnnotationNode() {
    return annotationNode;
  }

  public SuperNodeAnnotation setAnnotationNode(TransformNode annotationNode) {
    this.annotationNode = annotationNode;
    return this;
  }

  /**
   * Two annotations are equal when namespace and annotationNode are equal. The annotationNode
   * comparison uses the equals of its concrete node class.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof SuperNodeAnnotation)) {
      return false;
    } else {
      SuperNodeAnnotation other = (SuperNodeAnnotation) obj;
      return Objects.equals(namespace, other.namespace)
          && Objects.equals(annotationNode, other.annotationNode);
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(namespace, annotationNode);
  }
}
