package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * LiteralExpression extends element and uses fields to store the values.
 */
public class LiteralExpression extends LogicalExpression {

  private final String m_value;
  private final DataTypeEncodingsEnum m_datatype;

  /**
   * Constructs an element with given hash value.
   */
  public LiteralExpression(int hash, String value, DataTypeEncodingsEnum datatype) {
    super(hash);
    m_value = value;
    m_datatype = datatype;
  }
  
  public String getValue() { return m_value; }
  
  /**
   * This is a leaf: the tag self-closes and no children or end method are defined.
   */
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    // escapeString creates a valid xml escaped string replacing 
    // reserved characters for entity references. NOTE:
    // It does not create an xml CDATA string.
    String escapedValue = xmlFormatter.escapeString(this.m_value);
    // The value is escaped for the attribute, while the datatype comes from value() and throws if
    // null. The value comes before the datatype here, the reverse of FieldValuePair.
    xmlFormatter.append("<literalExp value=\"" + escapedValue + "\" datatype=\"" + this.m_datatype.value() + "\" class=\"logical-expression\"/>");
  }
}
