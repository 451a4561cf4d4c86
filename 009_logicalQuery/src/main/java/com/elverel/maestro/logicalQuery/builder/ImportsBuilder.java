/*
 * Accumulates Binding children into a list and builds an Imports node from them. Bindings arrive
 * through addChild, addBinding or a whole list via setBinding; reverseLists can flip their order
 * before build, which hashes the list by contents.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.Binding;
import com.elverel.maestro.logicalQuery.instance.Imports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
  * A builder for Imports.
  * Attributes:
  * Elements:
  * List<Binding> binding list of bindings
  *
  */
public class ImportsBuilder extends Builder {

  /**
   * Null until the first binding or list is supplied; build passes null on if none ever was.
   */
  private List<Binding> m_binding;

  public ImportsBuilder() {
  }

  public ImportsBuilder setBinding(List<Binding> binding) {
    this.m_binding = binding;
    return this;
  }

  public ImportsBuilder addBinding(Binding binding) {
    if (this.m_binding == null) {
      this.m_binding = new ArrayList<>();
    }
    this.m_binding.add(binding);
    return this;
  }
  @Override
  public void addChild(Element child) {
    // Any non-Binding child raises a RuntimeException naming its class.
    if (child instanceof Binding) {
      addBinding((Binding)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public void reverseLists() {
    if (m_binding != null) {
      Collections.reverse(m_binding);
    }
  }
  @Override
  public Imports build() {
    int hashCode = Objects.hash(Imports.class, m_binding);
    Imports exp = new Imports(hashCode, m_binding);

    return exp;
  }
}
