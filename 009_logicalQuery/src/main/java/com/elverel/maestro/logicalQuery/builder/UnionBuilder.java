/*
 * Collects one Fields element and an ordered list of logical operators, through the fluent setters
 * or through addChild, which routes each child by its runtime type. build hashes them together
 * with the Union class and passes them to a new Union. Calling reverseLists before build flips the
 * operator order, which changes both the Union and its hash.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.Fields;
import com.elverel.maestro.logicalQuery.instance.Union;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class UnionBuilder extends Builder {
  private Fields                 m_columns;
  private List<LogicalOperator>  m_logicalOp;

  public UnionBuilder setColumns(Fields columns) {
    m_columns = columns;
    return this;
  }

  /**
   * The caller's list is kept as is, so later addLogicalOp and reverseLists calls change that same
   * list.
   */
  public UnionBuilder setLogicalOp(List<LogicalOperator> logicalOp) {
    m_logicalOp = logicalOp;
    return this;
  }

  public UnionBuilder addLogicalOp(LogicalOperator logicalOp) {
    if (m_logicalOp == null) {
      m_logicalOp = new ArrayList<>();
    }
    m_logicalOp.add(logicalOp);
    return this;
  }

  @Override
  public void addChild(Element child) {
    if (child instanceof Fields) {
      setColumns((Fields) child);
    } else if (child instanceof LogicalOperator) {
      addLogicalOp((LogicalOperator) child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public void reverseLists() {
    if (m_logicalOp != null) {
      Collections.reverse(m_logicalOp);
    }
  }

  @Override
  public Union build() {
    // List hash codes depend on order, so operators [a, b] and [b, a] give different hashes.
    int hashCode = Objects.hash(Union.class, m_columns, m_logicalOp);
    return new Union(hashCode, m_columns, m_logicalOp);
  }
}
