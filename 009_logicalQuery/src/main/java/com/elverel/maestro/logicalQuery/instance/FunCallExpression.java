package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * FunCallExpression extends element and uses fields to store the values.
 */
public class FunCallExpression extends LogicalExpression {

  private final List<LogicalExpression> m_logicalExp;
  private final String m_function;  // The name of the function.
  private final ShapeEnum m_shape;

  /**
   * Constructs an element with given hash value.
   */
  public FunCallExpression(int hash, List<LogicalExpression> logicalExp, String function, ShapeEnum shape) {
    super(hash);
    m_logicalExp = logicalExp;
    m_function = function;
    m_shape = shape;
  }

  public ShapeEnum getShape() { return m_shape; }
  public String getFunction() { return m_function; }
  /**
   * Throws if the argument list is null or empty, so callers must know there is at least one
   * argument.
   */
  public Element getFirstChild() { return m_logicalExp.get(0); }
  public List<LogicalExpression> getChildren() { return m_logicalExp; }
  
  /**
   * Null arguments are skipped, so the deque may be shorter than the argument list and positions
   * may not line up.
   */
  @Override
  public Deque<Element> children() {
      final Deque<Element> result = new ArrayDeque<Element>();
      if (null != m_logicalExp) {
          for (final LogicalExpression exp : m_logicalExp) {
              if (null != exp)
                  result.add(exp);
          }
      }
      return result;
  }
  
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    String terminator ="";
    // With no arguments the element self-closes. endXmlSerialization uses the mirrored test, so no
    // closing tag follows.
    if ((this.m_logicalExp == null) || this.m_logicalExp.isEmpty() == true) {
      terminator = "/>";
    }
    else {
      terminator = ">";
    }
    
    // escapeString creates a valid xml escaped string replacing 
    // reserved characters for entity references. NOTE:
    // It does not create an xml CDATA string.
    String escapedFunction = xmlFormatter.escapeString(this.m_function);
    // A null shape throws here.
    xmlFormatter.append("<funcallExp function=\"" + escapedFunction + "\" shape=\"" + this.m_shape.value() + "\" class=\"logical-expression\"" + terminator);
  }
  
  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    // This must stay the exact negation of the test in startXmlSerialization, or a self-closed
    // element would get a stray closing tag.
    if ((this.m_logicalExp != null) && this.m_logicalExp.isEmpty() == false) {
      xmlFormatter.append("</funcallExp>");
    }
  }
}
