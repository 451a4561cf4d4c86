/*
 * Holds a transform node that names a column and the expression computing it. Instances come only
 * through subclasses such as AddColumn, because the constructor is protected. equals and hashCode
 * combine TransformNode's own equality with both parameters, so both methods must change together
 * when a field is added.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

public class CalculatedColumn extends TransformNode {
  @JsonProperty("columnName")
  private StringParameter columnName;

  @JsonProperty("expression")
  private StringExpressionParameter expression;

  /**
   * Protected, so Jackson needs a subclass creator such as AddColumn's to build this type.
   */
  protected CalculatedColumn(
      StringParameter columnName,
      StringExpressionParameter expression) {
    this.columnName = columnName;
    this.expression = expression;
  }

  public StringParameter getColumnName() {
    return columnName;
  }

  public CalculatedColumn setColumnName(StringParameter columnNameNew) {
    this.columnName = columnNameNew;
    return this;
  }

  public StringExpressionParameter getExpression() {
    return expression;
  }

  public CalculatedColumn setExpression(StringExpressionParameter expressionNew) {
    this.expression = expressionNew;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The instanceof test admits subclasses. An AddColumn can equal a plain CalculatedColumn if
    // super.equals agrees and both parameters match.
    if (!(obj instanceof CalculatedColumn)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }

    CalculatedColumn calculatedColumn = (CalculatedColumn) obj;
    return Objects.equals(this.columnName, calculatedColumn.columnName) &&
        Objects.equals(this.expression, calculatedColumn.expression);
  }

  @Override
  public int hashCode() {
    // Folds in super.hashCode() to mirror the super.equals check, keeping equal objects on equal
    // hashes.
    return Objects.hash(super.hashCode(), columnName, expression);
  }
}
