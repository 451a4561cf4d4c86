/*
 * Gathers field/value pairs under a newColumns XML element. children() returns the non-null pairs
 * in list order, and the serialization hooks write only the plain opening and closing tags,
 * whatever the list holds.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * ListOfFieldValuePair extends element and uses fields to store the values.
 */
public class ListOfFieldValuePair extends Element {

  private final List<FieldValuePair> m_fieldValuePair;

  /**
   * Constructs an element with given hash value.
   */
  public ListOfFieldValuePair(int hash, List<FieldValuePair> fieldValuePair) {
    super(hash);
    m_fieldValuePair = fieldValuePair;
  }

  @Override
  public Deque<Element> children() {
      final Deque<Element> result = new ArrayDeque<Element>();
      if (null != m_fieldValuePair) {
          for (final FieldValuePair entry : m_fieldValuePair) {
              // Null entries are skipped, so [p1, null, p2] gives the two children p1 and p2; a
              // null list gives none.
              if (null != entry)
                  result.add(entry);
          }
      }
      return result;
  }
  
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("<newColumns>");
  }

  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("</newColumns>");
  }
}
