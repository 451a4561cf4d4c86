/*
 * Gathers a function call's name, shape, optional collation and ordered child expressions, then
 * produces a FunCallExpression from them. Children arrive either as a whole list through
 * setLogicalExp or one at a time, with addChild routing any LogicalExpression to addExpression.
 * build first runs validate, which checks the children of the recollate function and puts its
 * collation literal second. The collation only steers that check; it is neither hashed nor passed
 * to the node.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.builder.exception.IncorrectNumberOfChildExpressionsException;
import com.elverel.maestro.logicalQuery.builder.exception.MissingCollationException;
import com.elverel.maestro.logicalQuery.instance.FunCallExpression;
import com.elverel.maestro.logicalQuery.instance.LiteralExpression;
import com.elverel.maestro.logicalQuery.instance.ShapeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
  * A builder for FunCallExpression.
  * Attributes:String function
  *
  * Elements:
  * List<LogicalExpression> logicalExp expression(s) in this function call
  */
public class FunCallExpressionBuilder extends Builder {

  /**
   * Ordered child expressions; null until a list is set or a child is added. setLogicalExp keeps
   * the caller's list object, so later adds and reverseLists change that same list.
   */
  private List<LogicalExpression> m_logicalExp;

  private String m_function;

  private ShapeEnum m_shape;

  /**
   * Read only by validate, to find which child literal carries the collation.
   */
  private String m_collation;

  public FunCallExpressionBuilder() {
  }

  public FunCallExpressionBuilder setLogicalExp(List<LogicalExpression> logicalExp) {
    this.m_logicalExp = logicalExp;
    return this;
  }

  public FunCallExpressionBuilder addExpression(LogicalExpression logicalExp) {
    if (this.m_logicalExp == null) {
      this.m_logicalExp = new ArrayList<>();
    }
    this.m_logicalExp.add(logicalExp);
    return this;
  }

  public FunCallExpressionBuilder setFunction(String function) {
    this.m_function = function;
    return this;
  }

  public FunCallExpressionBuilder setCollation(String collation) {
    this.m_collation = collation;
    return this;
  }

  public FunCallExpressionBuilder setShape(ShapeEnum shape) {
    this.m_shape = shape;
    return this;
  }
  
  public FunCallExpressionBuilder setShape(String shape) {
    return setShape(ShapeEnum.fromValue(shape));
  }

 @Override
  public void addChild(Element child) {
    if (child instanceof LogicalExpression) {
      addExpression((LogicalExpression)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  /**
   * Reverses the children in place; if no child was ever supplied the list is still null and
   * nothing happens.
   */
  @Override
  public void reverseLists() {
    if (m_logicalExp != null) {
      Collections.reverse(m_logicalExp);
    }
  }
  
  /**
   * Only the recollate function is checked; for any other function the children pass through
   * unchanged. With collation "C1", children [literal "C1", column] are swapped to [column,
   * literal "C1"]. The match is a substring test, so the literal only has to contain the
   * collation. When the second child already matches, no swap happens, even if the first also
   * matches.
   */
  private void validate() {
    if(m_function.equals("$SYS_RECOLLATE$")) {
      if(m_logicalExp.size() != 2) {
        throw new IncorrectNumberOfChildExpressionsException("The RECOLLATE function requires 2 child expressions. There are " + m_logicalExp.size());
      }
      LogicalExpression exp1 = m_logicalExp.get(0);
      LogicalExpression exp2 = m_logicalExp.get(1);
      if(exp2 instanceof LiteralExpression && ((LiteralExpression)exp2).getValue().contains(m_collation)) {
        // collation literal is already the second child
      } else if(exp1 instanceof LiteralExpression && ((LiteralExpression)exp1).getValue().contains(m_collation)) {
        m_logicalExp.set(0, exp2);
        m_logicalExp.set(1, exp1);
      } else {
        throw new MissingCollationException("Neither child expression includes the collation.");
      }
    }
  }

  @Override
  public FunCallExpression build() {
    validate();
    // The hash mixes the node class with the children, function and shape, and reflects the list's
    // contents and order at the moment build is called.
    int hashCode = Objects.hash(FunCallExpression.class, m_logicalExp, m_function, m_shape);
    FunCallExpression exp = new FunCallExpression(hashCode, m_logicalExp, m_function, m_shape);

    return exp;
 }
}
