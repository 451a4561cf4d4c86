/*
 * Models a lookup expression built from an operator, indices, schema, output value and default
 * value, each optional. children() returns those present in that fixed order, and the
 * serialization hooks write a lookupExp element marked as a logical expression, whose domain
 * attribute comes from the domain enum.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * LookupExpression extends element and uses fields to store the values.
 */
public class LookupExpression extends LogicalExpression {

  private final LogicalOperator m_logicalOp;
  private final Indices m_indices;
  private final Schema m_schema;
  private final OutputValue m_outputValue;
  private final DefaultValue m_defaultValue;
  /**
   * Unlike the child parts, the domain is read without a null check when serializing, so it needs
   * a value before startXmlSerialization runs.
   */
  private final ExpDomainInstanceEnum m_domain;

  /**
   * Constructs an element with given hash value.
   */
  public LookupExpression(int hash, LogicalOperator logicalOp, Indices indices, Schema schema, OutputValue outputValue, DefaultValue defaultValue, ExpDomainInstanceEnum domain) {
    super(hash);
    m_logicalOp = logicalOp;
    m_indices = indices;
    m_schema = schema;
    m_outputValue = outputValue;
    m_defaultValue = defaultValue;
    m_domain = domain;
  }

  @Override
  public Deque<Element> children() {
    final Deque<Element> result = new ArrayDeque<Element>();
    // A null part is simply left out, so the child count ranges from zero to five.
    if (null != m_logicalOp)
      result.add(m_logicalOp);
    if (null != m_indices)
      result.add(m_indices);
    if (null != m_schema)
      result.add(m_schema);
    if (null != m_outputValue)
      result.add(m_outputValue);
    if (null != m_defaultValue)
      result.add(m_defaultValue);
    return result;
  }
  
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("<lookupExp class=\"logical-expression\" domain=\"" + this.m_domain.value() + "\">");
  }
  
  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("</lookupExp>");
  }
}
