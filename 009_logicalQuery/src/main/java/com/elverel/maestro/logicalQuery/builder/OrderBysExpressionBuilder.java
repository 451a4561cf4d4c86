/*
 * Pairs one LogicalExpression with a sort direction and builds an OrderBysExpression. The
 * expression arrives through setLogicalExp or addChild, where a later expression replaces an
 * earlier one; the direction comes from either setDirection overload. build hashes both with the
 * node class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.OrderByDirectionEnum;
import com.elverel.maestro.logicalQuery.instance.OrderBysExpression;

import java.util.Objects;

/**
  * A builder for OrderBysExpression.
  * Attributes:OrderByDirectionEnum direction ascending/descending
  *
  * Elements:
  * LogicalExpression logicalExp
  *
  */
public class OrderBysExpressionBuilder extends Builder {

  /**
   * Single sort key; a second expression child overwrites the first rather than being added.
   */
  private LogicalExpression m_logicalExp;
  private OrderByDirectionEnum m_direction;

  public OrderBysExpressionBuilder() {
  }

  public OrderBysExpressionBuilder setLogicalExp(LogicalExpression logicalExp) {
    this.m_logicalExp = logicalExp;
    return this;
  }

  public OrderBysExpressionBuilder setDirection(OrderByDirectionEnum direction) {
    this.m_direction = direction;
    return this;
  }

  /**
   * Converts through OrderByDirectionEnum.fromValue and stores the result directly, which has the
   * same effect as passing the enum to the other overload.
   */
  public OrderBysExpressionBuilder setDirection(String direction) {
    this.m_direction = OrderByDirectionEnum.fromValue(direction);
    return this;
  }
  @Override
  public void addChild(Element child) {
    // Any non-LogicalExpression child raises a RuntimeException naming its class.
    if (child instanceof LogicalExpression) {
      setLogicalExp((LogicalExpression)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public OrderBysExpression build() {
    int hashCode = Objects.hash(OrderBysExpression.class, m_logicalExp, m_direction);
    OrderBysExpression exp = new OrderBysExpression(hashCode, m_logicalExp, m_direction);

    return exp;
  }
}
