/*
 * Wraps a single LogicalExpression as the output value of a lookup and builds an OutputValue node
 * hashed over that expression and the class. addChild accepts only a LogicalExpression, and a
 * later one replaces the earlier.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.OutputValue;

import java.util.Objects;

/**
  * A builder for OutputValue.
  * Attributes:
  * Elements:
  * LogicalExpression logicalExp lookup expression
  *
  */
public class OutputValueBuilder extends Builder {

  private LogicalExpression m_logicalExp;

  public OutputValueBuilder() {
  }

  public OutputValueBuilder setLogicalExp(LogicalExpression logicalExp) {
    this.m_logicalExp = logicalExp;
    return this;
  }



  @Override
  public void addChild(Element child) {
    // Other child types raise a RuntimeException naming their class.
    if (child instanceof LogicalExpression) {
      setLogicalExp((LogicalExpression)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public OutputValue build() {
    int hashCode = Objects.hash(OutputValue.class, m_logicalExp);
    OutputValue exp = new OutputValue(hashCode, m_logicalExp);

    return exp;
  }
}
