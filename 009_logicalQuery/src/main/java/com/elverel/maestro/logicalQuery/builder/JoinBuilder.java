/*
 * Assembles a Join node from a join kind, a constraint kind, a comparison string and three kinds
 * of children: logical operators, a condition list and imports. addChild sorts each child by type:
 * operators are appended in order, while a ConditionList or Imports child replaces any earlier
 * one. The string overloads of setJoin and setJoinConstraints convert through the enums' fromValue
 * before storing. build hashes all six fields with the Join class and hands the same values to the
 * Join constructor.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.ConditionList;
import com.elverel.maestro.logicalQuery.instance.Imports;
import com.elverel.maestro.logicalQuery.instance.Join;
import com.elverel.maestro.logicalQuery.instance.JoinConstraintEnum;
import com.elverel.maestro.logicalQuery.instance.JoinEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A builder for Join. Attributes:JoinEnum join JoinConstraintEnum joinConstraints String
 * comparison
 *
 * <p>Elements: ConditionList conditions logicalOp Array of applicable grammar nodes
 */
public class JoinBuilder extends Builder {
  /**
   * Input operators in arrival order; the only field that reverseLists touches.
   */
  private List<LogicalOperator> m_logicalOp;
  private ConditionList m_conditions;
  private Imports m_imports;
  private String m_comparison;
  private JoinEnum m_join;
  private JoinConstraintEnum m_joinConstraints;

  public JoinBuilder() {}

  public JoinBuilder setLogicalOp(List<LogicalOperator> logicalOp) {
    this.m_logicalOp = logicalOp;
    return this;
  }

  public JoinBuilder addLogicalOp(LogicalOperator logicalOp) {
    if (this.m_logicalOp == null) {
      this.m_logicalOp = new ArrayList<>();
    }
    this.m_logicalOp.add(logicalOp);
    return this;
  }

  public JoinBuilder setConditions(ConditionList conditions) {
    this.m_conditions = conditions;
    return this;
  }

  public JoinBuilder setImports(Imports imports) {
    this.m_imports = imports;
    return this;
  }

  public JoinBuilder setComparison(String comparison) {
    this.m_comparison = comparison;
    return this;
  }

  public JoinBuilder setJoin(JoinEnum join) {
    this.m_join = join;
    return this;
  }

  /**
   * Delegates to the enum overload after JoinEnum.fromValue, so both overloads store the same enum
   * constant.
   */
  public JoinBuilder setJoin(String join) {
    return setJoin(JoinEnum.fromValue(join));
  }

  public JoinBuilder setJoinConstraints(JoinConstraintEnum joinConstraints) {
    this.m_joinConstraints = joinConstraints;
    return this;
  }

  public JoinBuilder setJoinConstraints(String joinConstraints) {
    return setJoinConstraints(JoinConstraintEnum.fromValue(joinConstraints));
  }

  @Override
  public void addChild(Element child) {
    // LogicalOperator is tested first, so an element matching more than one accepted type is taken
    // as an operator; any type outside the three raises a RuntimeException.
    if (child instanceof LogicalOperator) {
      addLogicalOp((LogicalOperator) child);
    } else if (child instanceof ConditionList) {
      setConditions((ConditionList) child);
    } else if (child instanceof Imports) {
      setImports((Imports) child);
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
  public Join build() {
    // Every field enters the hash, null ones included; the operator list contributes by content
    // and order.
    int hashCode =
        Objects.hash(
            Join.class,
            m_logicalOp,
            m_conditions,
            m_imports,
            m_comparison,
            m_join,
            m_joinConstraints);
    Join exp =
        new Join(
            hashCode, m_logicalOp, m_conditions, m_imports, m_comparison, m_join, m_joinConstraints);

    return exp;
  }
}
