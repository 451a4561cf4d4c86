/*
 * Pairs a Selects child with a single LogicalOperator child and builds a LogicalQuery from them.
 * addChild routes each child by type, and a later child of a type replaces the earlier one; build
 * hashes both with the LogicalQuery class, with an unset part entering as null.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.LogicalQuery;
import com.elverel.maestro.logicalQuery.instance.Selects;

import java.util.Objects;

/**
  * A builder for LogicalQuery.
  * Attributes:
  * Elements:
  * Selects selects Fields returned by the query
  * LogicalOperator logicalOp
  *
  */
public class LogicalQueryBuilder extends Builder {

  private Selects m_selects;
  private LogicalOperator m_logicalOp;

  public LogicalQueryBuilder() {

  }

  public LogicalQueryBuilder setSelects(Selects selects) {
    this.m_selects = selects;
    return this;
  }

  public LogicalQueryBuilder setLogicalOp(LogicalOperator logicalOp) {
    this.m_logicalOp = logicalOp;
    return this;
  }

  @Override
  public void addChild(Element child) {
    // Selects is checked before LogicalOperator; any other type raises a RuntimeException.
    if (child instanceof Selects) {
      setSelects((Selects)child);
    } else if (child instanceof LogicalOperator) {
      setLogicalOp((LogicalOperator)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public LogicalQuery build() {
    int hashCode = Objects.hash(LogicalQuery.class, m_selects, m_logicalOp);
    LogicalQuery exp = new LogicalQuery(hashCode, m_selects, m_logicalOp);

    return exp;
  }
}
