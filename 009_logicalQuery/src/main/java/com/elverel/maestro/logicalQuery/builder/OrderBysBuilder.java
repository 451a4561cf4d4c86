/*
 * Collects order-by expressions in arrival order and builds an OrderBys node from them.
 * Expressions come through addChild, addOrderBysExpression or a whole list via setExpression;
 * reverseLists flips the order in place before build hashes the list with the node class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.OrderBys;
import com.elverel.maestro.logicalQuery.instance.OrderBysExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
  * A builder for OrderBys.
  * Attributes:
  * Elements:
  * List<OrderBysExpression> expression list of order-by expressions
  *
  */
public class OrderBysBuilder extends Builder {

  /**
   * Null until an expression or list is supplied; setExpression keeps the caller's list, so later
   * adds go into it.
   */
  private List<OrderBysExpression> m_expression;

  public OrderBysBuilder() {

  }

  public OrderBysBuilder setExpression(List<OrderBysExpression> expression) {
    this.m_expression = expression;
    return this;
  }

  public OrderBysBuilder addOrderBysExpression(OrderBysExpression expression) {
    if (this.m_expression == null) {
      this.m_expression = new ArrayList<>();
    }
    this.m_expression.add(expression);
    return this;
  }

  /**
   * The order of this list is the sort priority order passed to the node, so reversing it changes
   * which key sorts first.
   */
  @Override
  public void reverseLists() {
    if (m_expression != null) {
      Collections.reverse(m_expression);
    }
  }

  @Override
  public void addChild(Element child) {
    if (child instanceof OrderBysExpression) {
      addOrderBysExpression((OrderBysExpression)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  /**
   * The hash is order-sensitive, so the same expressions in a different order give a different
   * value.
   */
  @Override
  public OrderBys build() {
    int hashCode = Objects.hash(OrderBys.class, m_expression);
    OrderBys exp = new OrderBys(hashCode, m_expression);

    return exp;
  }
}
