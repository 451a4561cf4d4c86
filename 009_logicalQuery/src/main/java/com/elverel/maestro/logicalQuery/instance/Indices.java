/*
 * Wraps a list of logical expressions in an indices XML element. children() returns the non-null
 * expressions in list order, and the serialization hooks write only the plain opening and closing
 * tags.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Indices extends element and uses fields to store the values.
 */
public class Indices extends Element {

  private final List<LogicalExpression> m_logicalExp;

  /**
   * Constructs an element with given hash value.
   */
  public Indices(int hash, List<LogicalExpression> logicalExp) {
    super(hash);
    m_logicalExp = logicalExp;
  }

  @Override
  public Deque<Element> children() {
      final Deque<Element> result = new ArrayDeque<Element>();
      if (null != m_logicalExp) {
          for (final LogicalExpression exp : m_logicalExp) {
              // Null entries are skipped, so a list of three with one null gives two children; a
              // null list gives none.
              if (null != exp)
                  result.add(exp);
          }
      }
      return result;
  }
  
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("<indices>");
  }

  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("</indices>");
  }
}
