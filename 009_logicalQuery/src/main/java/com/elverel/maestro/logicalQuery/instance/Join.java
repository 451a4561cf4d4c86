package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Join extends LogicalOperator and uses fields to store the values.
 */
public class Join extends LogicalOperator {

  private final List<LogicalOperator> m_logicalOp;  // List of child logical operators.
  private final ConditionList m_conditions;
  private final Imports m_imports;
  private final String m_comparison;
  private final JoinEnum m_join;
  private final JoinConstraintEnum m_joinConstraints;

  /**
   * Constructs an element with given hash value.
   */
  public Join(int hash, List<LogicalOperator> logicalOp, ConditionList conditions, Imports imports, String comparison, JoinEnum join, JoinConstraintEnum joinConstraints) {
    super(hash);
    m_logicalOp = logicalOp;
    m_conditions = conditions;
    m_imports = imports;
    m_comparison = comparison;
    m_join = join;
    m_joinConstraints = joinConstraints;
  }

  /**
   * Returns the non-null children of this element.
   */
  @Override
  public Deque<Element> children() {
    final Deque<Element> result = new ArrayDeque<Element>();
    // The order is fixed: child operators first in list order, then the condition list, then
    // imports. Null entries and absent parts are skipped.
    if (null != m_logicalOp) {
      for (final LogicalOperator op : m_logicalOp) {
        // If the logical operator exists, add to the children.
        if (null != op) {
          result.add(op);
        }
      }
    }
    if (null != m_conditions) {
      result.add(m_conditions);
    }
    if (null != m_imports) {
      result.add(m_imports);
    }
    return result;
  }

  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    // The comparison may hold reserved characters such as '<'.
    String escapedComparison = (this.m_comparison == null) ? null : xmlFormatter.escapeString(this.m_comparison);
    // join and join-constraints are written through value() without escaping. Both must be set,
    // since a null enum throws here.
    xmlFormatter.append("<joinOp" + ((escapedComparison == null) ? "" : " comparison=\"" + escapedComparison + "\"") + " join=\"" + this.m_join.value() + "\" join-constraints=\"" + this.m_joinConstraints.value() + "\" class=\"logical-operator\">");
  }

  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    // The closing tag is always written, since the opening tag is never self-closed.
    xmlFormatter.append("</joinOp>");
  }
}
