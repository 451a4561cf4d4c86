/*
 * Holds one join condition: a left expression, a right expression and the comparator between them,
 * each a string parameter mapped to its JSON key. The fields are package-private, so other classes
 * in this package can read them directly. The setters return the instance for chaining.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class SimpleJoinCondition {

  @JsonProperty("leftExpression")
  StringParameter leftExpression;

  @JsonProperty("rightExpression")
  StringParameter rightExpression;

  @JsonProperty("comparator")
  StringParameter comparator;

  public StringParameter getLeftExpression() {
    return leftExpression;
  }

  public SimpleJoinCondition setLeftExpression(StringParameter leftExpression) {
    this.leftExpression = leftExpression;
    return this;
  }

  public StringParameter getRightExpression() {
    return rightExpression;
  }

  public SimpleJoinCondition setRightExpression(StringParameter rightExpression) {
    this.rightExpression = rightExpression;
    return this;
  }

  public StringParameter getComparator() {
    return comparator;
  }

  public SimpleJoinCondition setComparator(StringParameter comparator) {
    this.comparator = comparator;
    return this;
  }
}
