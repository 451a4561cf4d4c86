/*
 * Describes a transform node holding a single filter expression. Jackson maps it under
 * "filterExpression", and the setter returns this for chaining.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;

public class FilterOperation extends TransformNode {
  @JsonProperty("filterExpression")
  private StringExpressionParameter filterExpression;

  public StringExpressionParameter getFilterExpression() {
    return filterExpression;
  }

  public FilterOperation setFilterExpression(StringExpressionParameter filterExpression) {
    this.filterExpression = filterExpression;
    return this;
  }
}
