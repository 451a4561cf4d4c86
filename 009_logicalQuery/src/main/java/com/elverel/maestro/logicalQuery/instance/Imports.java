/*
 * Groups a list of bindings under an imports XML element. children() hands back the non-null
 * bindings in list order, while the two serialization hooks write only the bare opening and
 * closing tags, with no attributes.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Imports extends element and uses fields to store the values.
 */
public class Imports extends Element {

  private final List<Binding> m_binding;

  /**
   * Constructs an element with given hash value.
   */
  public Imports(int hash, List<Binding> binding) {
    super(hash);
    m_binding = binding;
  }

  @Override
  public Deque<Element> children() {
      // A new deque is built on each call, so a null list yields an empty deque instead of an
      // error.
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
    xmlFormatter.append("<imports>");
  }

  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("</imports>");
  }
}
