/*
 * Collects field-value pairs in arrival order and builds a ListOfFieldValuePair node from them.
 * Pairs come through addChild, addFieldValuePair or a whole list via setFieldValuePair;
 * reverseLists flips the order in place before build hashes the list with the node class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.FieldValuePair;
import com.elverel.maestro.logicalQuery.instance.ListOfFieldValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
  * A builder for ListOfFieldValuePair.
  * Attributes:
  * Elements:
  * List<FieldValuePair> fieldValuePair list of field-value pairs
  *
  */
public class ListOfFieldValuePairBuilder extends Builder {

  /**
   * Null until the first pair or list arrives, in which case build passes null on.
   */
  private List<FieldValuePair> m_fieldValuePair;

  public ListOfFieldValuePairBuilder() {

  }

  public ListOfFieldValuePairBuilder setFieldValuePair(List<FieldValuePair> fieldValuePair) {
    this.m_fieldValuePair = fieldValuePair;
    return this;
  }

  public ListOfFieldValuePairBuilder addFieldValuePair(FieldValuePair fieldValuePair) {
    if (this.m_fieldValuePair == null) {
      this.m_fieldValuePair = new ArrayList<>();
    }
    this.m_fieldValuePair.add(fieldValuePair);
    return this;
  }

  @Override
  public void reverseLists() {
    // Only reorders; with no pairs added the list is still null and is left alone.
    if (m_fieldValuePair != null) {
      Collections.reverse(m_fieldValuePair);
    }
  }

  @Override
  public void addChild(Element child) {
    // Any other child type raises a RuntimeException naming its class.
    if (child instanceof FieldValuePair) {
      addFieldValuePair((FieldValuePair)child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public ListOfFieldValuePair build() {
    int hashCode = Objects.hash(ListOfFieldValuePair.class, m_fieldValuePair);
    ListOfFieldValuePair exp = new ListOfFieldValuePair(hashCode, m_fieldValuePair);

    return exp;
  }
}
