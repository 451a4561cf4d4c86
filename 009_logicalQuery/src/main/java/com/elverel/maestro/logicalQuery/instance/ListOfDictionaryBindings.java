/*
 * Wraps dictionary bindings in a bindings XML element. children() returns the non-null bindings in
 * list order; the serialization hooks always write an opening and a closing tag, even when the
 * list is null or empty, giving an empty element.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 *         A list of dictionary bindings.
 */
public class ListOfDictionaryBindings extends Element {
  
  private final List<DictionaryBinding> m_dictionaryBinding;  // The dictionary bindings.

  /**
   * Constructs an element with given hash value.
   */
  public ListOfDictionaryBindings(int hash, List<DictionaryBinding> dictionaryBinding) {
    super(hash);
    m_dictionaryBinding = dictionaryBinding;
  }
  
  @Override
  public Deque<Element> children() {
    final Deque<Element> result = new ArrayDeque<Element>();
      
      // A null list gives an empty deque rather than an error, and null entries are dropped.
      if (null != this.m_dictionaryBinding) {
          for (final DictionaryBinding b : this.m_dictionaryBinding) {
              if (null != b)
                  result.add(b);
          }
      }
      return result;
  }
  
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("<bindings>");
  }
  
  @Override
  public void endXmlSerialization(XmlFormatter xmlFormatter) {
    xmlFormatter.append("</bindings>");
  }
}
