/*
 * Turns a map from elements to integer references into a ListOfDictionaryBindings, making one
 * DictionaryBinding for each key that implements IReferenceable and dropping the rest. The
 * bindings follow the map's iteration order, while the hash is taken over a sorted copy, so the
 * hash does not depend on that order.
 */
package com.elverel.maestro.logicalQuery.builder.dictionary;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.IReferenceable;
import com.elverel.maestro.logicalQuery.builder.Builder;
import com.elverel.maestro.logicalQuery.builder.utility.Canonicalize;
import com.elverel.maestro.logicalQuery.instance.DictionaryBinding;
import com.elverel.maestro.logicalQuery.instance.ListOfDictionaryBindings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ListOfDictionaryBindingsBuilder extends Builder {
  private Map<Element, Integer> m_referenceMap;

  public ListOfDictionaryBindingsBuilder() {
    m_referenceMap = new HashMap<>();
  }

  public ListOfDictionaryBindingsBuilder setReferenceMap(Map<Element, Integer> referenceMap) {
    m_referenceMap = referenceMap;
    return this;
  }

  @Override
  public ListOfDictionaryBindings build() {
    List<DictionaryBinding> dictionaryBindings = new ArrayList<DictionaryBinding>();

    if (!m_referenceMap.isEmpty()) {

      Set<Map.Entry<Element, Integer>> entries = m_referenceMap.entrySet();
      for (Map.Entry<Element, Integer> entry : entries) {
        Element key = entry.getKey();
        // For example, {a→1, b→2} where only a is IReferenceable yields one binding whose
        // reference is "1".
        if (key instanceof IReferenceable) {
          int ref = entry.getValue();
          DictionaryBinding binding = new DictionaryBindingBuilder().setElement(key).setReference(ref).build();
          dictionaryBindings.add(binding);
        }
      }
    }

    // Sorting casts each binding to Comparable; the hash is computed before the emptiness check
    // and is discarded if that check throws.
    int hashCode = Objects.hash(ListOfDictionaryBindings.class, Canonicalize.list(dictionaryBindings));
    if (dictionaryBindings.isEmpty()) {
      throw new IllegalArgumentException("Must provide at least one reference to build a binding list.");
    }

    return new ListOfDictionaryBindings(hashCode, dictionaryBindings);
  }
}
