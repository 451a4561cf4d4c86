/*
 * Combines a sort specification with the LogicalOperator it applies to and builds an Order node.
 * addChild routes each child by type, with a later child of the same type replacing the earlier
 * one; build hashes both parts with the Order class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.Order;
import com.elverel.maestro.logicalQuery.instance.OrderBys;

import java.util.Objects;

/**
  * A builder for Order.
  * Attributes:
  * Elements:
  * LogicalOperator logicalOp
  * OrderBys orderbys Sort order of result
  *
  */
public class OrderBuilder extends Builder {

  private OrderBys m_orderbys;
  private LogicalOperator m_logicalOp;

  public OrderBuilder() {
  }

  public OrderBuilder setOrderbys(OrderBys orderbys) {
    this.m_orderbys = orderbys;
    return this;
  }

  public OrderBuilder setLogicalOp(LogicalOperator logicalOp) {
    this.m_logicalOp = logicalOp;
    return this;
  }


  @Override
  public void addChild(Element child) {
    // OrderBys is tested first; any type other than the two raises a RuntimeException naming its
    // class.
    if (child instanceof OrderBys) {
      setOrderbys((OrderBys)child);
    } else if (child instanceof LogicalOperator) {
      setLogicalOp((LogicalOperator)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public Order build() {
    int hashCode = Objects.hash(Order.class, m_orderbys, m_logicalOp);
    Order exp = new Order(hashCode, m_orderbys, m_logicalOp);

    return exp;
  }
}
