/*
 * Collects Binding children plus a kind string and builds a ListOfBindings node. Bindings are
 * appended through addChild or addBinding, or supplied whole through setBinding; reverseLists
 * flips their order in place, and build hashes the list together with the kind and the node class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.Binding;
import com.elverel.maestro.logicalQuery.instance.ListOfBindings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
  * A builder for ListOfBindings.
  * Attributes:String kind
  *
  * Elements:
  * List<Binding> binding list of bindings
  */
public class ListOfBindingsBuilder extends Builder {

  /**
   * Null until a binding or list is supplied; after setBinding, further adds go into the caller's
   * own list.
   */
  private List<Binding> m_binding;

  private String m_kind;

  public ListOfBindingsBuilder() {
  }

  public ListOfBindingsBuilder setBinding(List<Binding> binding) {
    this.m_binding = binding;
    return this;
  }

  public ListOfBindingsBuilder setKind(String kind) {
    this.m_kind = kind;
    return this;
  }

  public ListOfBindingsBuilder addBinding(Binding binding) {
    if (this.m_binding == null) {
      this.m_binding = new ArrayList<>();
    }
    this.m_binding.add(binding);
    return this;
  }

  @Override
  public void reverseLists() {
    if (m_binding != null) {
      Collections.reverse(m_binding);
    }
  }

  @Override
  public void addChild(Element child) {
    // Anything other than a Binding is refused with a RuntimeException naming its class.
    if (child instanceof Binding) {
      addBinding((Binding)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public ListOfBindings build() {
    int hashCode = Objects.hash(ListOfBindings.class, m_binding, m_kind);
    ListOfBindings exp = new ListOfBindings(hashCode, m_binding, m_kind);

    return exp;
  }
}
