/*
 * Pairs one element with an integer reference and builds a DictionaryBinding from them, with the
 * reference turned into its decimal string.
 */
package com.elverel.maestro.logicalQuery.builder.dictionary;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.Builder;
import com.elverel.maestro.logicalQuery.instance.DictionaryBinding;

import java.util.Objects;

public class DictionaryBindingBuilder extends Builder {
  private Element m_element;
  private int     m_reference;
  private int     m_hashCode;

  public DictionaryBindingBuilder setElement(Element element) {
    m_element = element;
    return this;
  }

  public DictionaryBindingBuilder setReference(int reference) {
    m_reference = reference;
    return this;
  }

  @Override
  public void addChild(Element child) {
    setElement(child);
  }

  @Override
  public DictionaryBinding build() {
    // The hash uses the int while the binding gets the string; for example, reference 7 hashes as
    // 7 and is stored as "7". An unset reference is 0.
    String ref = String.valueOf(m_reference);
    m_hashCode = Objects.hash(DictionaryBinding.class, m_element, m_reference);
    return new DictionaryBinding(m_hashCode, m_element, ref);
  }
}
