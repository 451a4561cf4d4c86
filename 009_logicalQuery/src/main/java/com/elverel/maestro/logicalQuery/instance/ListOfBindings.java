/*
 * Holds bindings under an XML tag whose name is passed in as kind, so one class serves several
 * list elements. children() gives the non-null bindings; the hooks write a self-closing tag for a
 * null or empty list and an open/close pair otherwise.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * ListOfBindings extends element and uses fields to store the values.
 */
public class ListOfBindings extends Element {

  private final String m_kind;  // Tag name used when serializing.
  private final List<Binding> m_binding;

  /**
   * Constructs an element with given hash value.
   */
  public ListOfBindings(int hash, List<Binding> binding, String kind) {
    super(hash);
    m_binding = binding;
    m_kind = kind;
  }

  public int size() 
  {
    // Counts every entry, nulls included, so it can exceed the number of children; e.g. [b, null]
    // gives 2 here but one child.
    return m_binding.size();
  }
  
  public String getKind() 
  {
    return m_kind;
  }
  
  @Override
  public Deque<Element> children() {
      final Deque<Element> result = new ArrayDeque<Element>();
      if (null != m_binding) {
          for (final Binding b : m_binding) {
              if (null != b)
                  result.add(b);
          }
      }
      return result;
  }
  
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    if ((this.m_binding == null) || this.m_binding.isEmpty() == true) {
      xmlFormatter.append("<" + this.m_kind + "/>");
    }
    else {
      xmlFormatter.append("<" + this.m_kind + ">");
    }
  }

  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    // Must mirror the check in startXmlSerialization: an empty list already closed itself with a
    // self-closing tag, so no closing tag is written.
    if ((this.m_binding != null) && this.m_binding.isEmpty() == false) {
      xmlFormatter.append("</" + this.m_kind + ">");
    }
  }
}
