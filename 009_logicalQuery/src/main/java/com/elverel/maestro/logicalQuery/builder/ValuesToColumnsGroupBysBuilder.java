/*
 * Accumulates group-by field names as strings and wraps them, with a hash of the class and the
 * list, in a ValuesToColumnsGroupBys; it does not extend Builder, so it takes no children.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.ValuesToColumnsGroupBys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ValuesToColumnsGroupBysBuilder {
  private List<String>        m_field;

  public ValuesToColumnsGroupBysBuilder() {
    // Starting with an empty list lets addField append without a null check.
    m_field = new ArrayList<>();
  }

  public ValuesToColumnsGroupBysBuilder setField(List<String> field) {
    m_field = field;
    return this;
  }

  public ValuesToColumnsGroupBysBuilder addField(String field) {
    m_field.add(field);
    return this;
  }

  public ValuesToColumnsGroupBys build() {
    int hashCode = Objects.hash(ValuesToColumnsGroupBys.class, m_field);
    return new ValuesToColumnsGroupBys(hashCode, m_field);
  }
}
