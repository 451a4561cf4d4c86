/*
 * Holds a union step as the list of namespace field mappings under the "namespaceFieldMappings"
 * JSON key; the list is stored and returned as passed.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

import java.util.List;

public class SimpleUnion extends TransformNode {

  @JsonProperty("namespaceFieldMappings")
  private List<NamespaceFieldMappings> namespaceFieldMappings;

  public void setNamespaceFieldMappings(
      List<NamespaceFieldMappings> namespaceFieldMappings) {
    this.namespaceFieldMappings = namespaceFieldMappings;
  }

  public List<NamespaceFieldMappings> getNamespaceFieldMappings() {
    return namespaceFieldMappings;
  }
}
