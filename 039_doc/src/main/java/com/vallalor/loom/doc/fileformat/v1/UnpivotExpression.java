/*
 * Ordered list of unpivot bindings, each deserialized to its column or literal subtype; the setter
 * stores the list it is given.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UnpivotExpression {
  @JsonProperty
  private List<UnpivotBinding> bindings;

  public List<UnpivotBinding> getBindings() {
    return bindings;
  }

  public UnpivotExpression setBindings(List<UnpivotBinding> binding) {
    this.bindings = binding;
    return this;
  }
}
