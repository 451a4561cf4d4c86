/*
 * Gathers a list of ListOfBindings expressions and one logical operator, then build hashes them
 * with the Unpivot class and passes them to a new Unpivot. addChild routes each child by its
 * runtime type: bindings are appended in arrival order, while a logical operator replaces any
 * earlier one, so only the last one is kept.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.ListOfBindings;
import com.elverel.maestro.logicalQuery.instance.Unpivot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class UnpivotBuilder extends Builder {
  private List<ListOfBindings>  m_expressions;
  private LogicalOperator       m_logicalOp;

  public UnpivotBuilder setExpressions(List<ListOfBindings> expressions) {
    m_expressions = expressions;
    return this;
  }

  public UnpivotBuilder setLogicalOp(LogicalOperator logicalOp) {
    m_logicalOp = logicalOp;
    return this;
  }

  public UnpivotBuilder addExpression(ListOfBindings expression) {
    if (m_expressions == null) {
      m_expressions = new ArrayList<>();
    }
    m_expressions.add(expression);
    return this;
  }
  /**
   * Only the expression list is reversed; the single operator has no order to flip.
   */
  @Override
  public void reverseLists() {
    if (m_expressions != null) {
      Collections.reverse(m_expressions);
    }
  }
  
  @Override
  public void addChild(Element child) {
    if (child instanceof ListOfBindings) {
      addExpression((ListOfBindings) child);
    } else if (child instanceof LogicalOperator) {
      setLogicalOp((LogicalOperator) child);
    } else {
      // A null child matches neither instanceof test and fails here with NullPointerException from
      // getClass.
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
    
  }

  @Override
  public Unpivot build() {
    int hashCode = Objects.hash(Unpivot.class, m_expressions, m_logicalOp);
    return new Unpivot(hashCode, m_expressions, m_logicalOp);
  }
}
