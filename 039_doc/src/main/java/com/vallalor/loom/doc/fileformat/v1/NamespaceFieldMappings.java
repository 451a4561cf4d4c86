/*
 * Pairs a namespace name with a string-to-string field map; both are set once in the constructor
 * from JSON properties of the same names.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.HashMap;

public class NamespaceFieldMappings {

  @JsonProperty("namespaceName")
  public final StringParameter namespaceName;

  /**
   * final fixes only the reference; the HashMap stays mutable.
   */
  @JsonProperty("fieldMappings")
  public final HashMap<String, String> fieldMappings;

  public NamespaceFieldMappings(@JsonProperty("namespaceName") StringParameter namespaceName,
                                @JsonProperty("fieldMappings") HashMap<String, String> fieldMappings) {
    this.namespaceName = namespaceName;
    this.fieldMappings = fieldMappings;
  }
}
