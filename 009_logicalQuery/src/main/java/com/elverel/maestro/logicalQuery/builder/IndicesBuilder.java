/*
 * Collects index expressions for an Indices node in arrival order and builds the node with a hash
 * over that list. Any LogicalExpression child is appended, and reverseLists turns the order around
 * in place.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.Indices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
  * A builder for Indices.
  * Attributes:
  * Elements:
  * List<LogicalExpression> logicalExp Array of index expressions
  *
  */
public class IndicesBuilder extends Builder {

  /**
   * setLogicalExp keeps the caller's list object, so addLogicalExpression and reverseLists modify
   * that same list.
   */
  private List<LogicalExpression> m_logicalExp;

  public IndicesBuilder() {

  }

  public IndicesBuilder setLogicalExp(List<LogicalExpression> logicalExp) {
    this.m_logicalExp = logicalExp;
    return this;
  }

  public IndicesBuilder addLogicalExpression(LogicalExpression logicalExp) {
    if (this.m_logicalExp == null) {
      this.m_logicalExp = new ArrayList<>();
    }
    this.m_logicalExp.add(logicalExp);
    return this;
  }


  @Override
  public void reverseLists() {
    if (m_logicalExp != null) {
      Collections.reverse(m_logicalExp);
    }
  }

  @Override
  public void addChild(Element child) {
    if (child instanceof LogicalExpression) {
      addLogicalExpression((LogicalExpression)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public Indices build() {

    // List.hashCode is order-sensitive, so reversing a list of two different expressions before
    // build yields a different hash.
    int hashCode = Objects.hash(Indices.class, m_logicalExp);
    Indices exp = new Indices(hashCode, m_logicalExp);

    return exp;
  }
}
