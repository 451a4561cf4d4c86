package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.List;

/**
 * 
 *         The names of the domain elements.
 */
public class Fields extends Element {
  private final List<String> m_field;  // The name of the element of the fields.

  /**
   * Constructs an element with given hash value.
   */
  public Fields(int hash, List<String> field) {
    super(hash);
    m_field = field;
  }
  
  /**
   * Writes the columns open tag and one field element per entry. The closing tag comes from
   * endXmlSerialization.
   */
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("<columns>");
    // A null list gives an empty columns element. Null entries are skipped rather than written as
    // empty fields.
    if (this.m_field != null) {
      for(String entry : this.m_field) {
        if (entry != null) {
          // escapeString creates a valid xml escaped string replacing
          // reserved characters for entity references. NOTE:
          // It does not create an xml CDATA string.
          String escapedEntry = xmlFormatter.escapeString(entry);
          xmlFormatter.append("<field>" + escapedEntry + "</field>");
        }
      }
    }
  }
  
  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("</columns>");
  }
}
