package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * 
 *         Describes the values of all domain elements of a given field.
 */
public class FieldValuePair extends Element {
  private final String m_field;  // The name of the field.
  private final DataTypeEncodingsEnum m_datatype;  // Field data type.
  private final String m_value;  // All values for domain elements of a field.

  /**
   * Constructs an element with given hash value.
   */
  public FieldValuePair(int hash, String field, DataTypeEncodingsEnum datatype, String value) {
    super(hash);
    m_field = field;
    m_datatype = datatype;
    m_value = value;
  }
  
  /**
   * This opens both fieldValuePair and field and leaves them open. endXmlSerialization closes them
   * in reverse order, so the two methods must stay paired.
   */
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    // escapeString creates a valid xml escaped string replacing
    // reserved characters for entity references. NOTE:
    // It does not create an xml CDATA string.
    String escapedValue = xmlFormatter.escapeString(this.m_value); 
    // The datatype and the escaped value are written as attributes. A null datatype throws here.
    xmlFormatter.append("<fieldValuePair datatype=\"" + this.m_datatype.value() + "\" value=\"" + escapedValue + "\">");
    xmlFormatter.increaseIndent();
    xmlFormatter.append("<field>");
    xmlFormatter.increaseIndent();
    
    // escapeString creates a valid xml escaped string replacing
    // reserved characters for entity references. NOTE:
    // It does not create an xml CDATA string.
    String escapedField = xmlFormatter.escapeString(this.m_field); 
    // The field name is written as text content of field, after the indent increase.
    xmlFormatter.append(escapedField);
  }
  
  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    // Each decrease undoes one increase from startXmlSerialization, which keeps the indentation
    // balanced.
    xmlFormatter.decreaseIndent();
    xmlFormatter.append("</field>");
    xmlFormatter.decreaseIndent();
    xmlFormatter.append("</fieldValuePair>");
  }
}
