/*
 * A single flag saying whether each value match should carry its ValueConcept.
 */
package com.vallalor.semantics.api.contract.matchService;

public class ValueMatchIncludes {
  public boolean includeValueConcepts;

  public ValueMatchIncludes(boolean includeValueConcepts) {
    this.includeValueConcepts = includeValueConcepts;
  }
}
