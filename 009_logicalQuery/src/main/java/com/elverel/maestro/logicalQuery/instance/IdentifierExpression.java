package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * IdentifierExpression extends element and uses fields to store the values.
 */
public class IdentifierExpression extends LogicalExpression {

  private final String m_identifier;

  /**
   * Constructs an element with given hash value.
   */
  public IdentifierExpression(int hash, String identifier) {
    super(hash);
    m_identifier = identifier;
  }

  public String getIdentifier() { return m_identifier; }
  
  /**
   * This is a leaf: the tag self-closes and there are no children, so no end method is overridden.
   */
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    
    // escapeString creates a valid xml escaped string replacing 
    // reserved characters for entity references. NOTE:
    // It does not create an xml CDATA string.
    String escapedIdentifier = xmlFormatter.escapeString(this.m_identifier);
    // The identifier is the only attribute that varies. It is escaped before being placed inside
    // double quotes.
    xmlFormatter.append("<identifierExp identifier=\"" + escapedIdentifier + "\" class=\"logical-expression\"/>");
  }
}
