/*
 * Unpivot group holding a list of UnpivotExpression entries, serialized under expressions; the
 * setter returns this for chaining.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UnpivotGroup {
  @JsonProperty
  private List<UnpivotExpression> expressions;

  public List<UnpivotExpression> getExpressions() {
    return expressions;
  }

  public UnpivotGroup setExpressions(List<UnpivotExpression> expressions) {
    this.expressions = expressions;
    return this;
  }
}
