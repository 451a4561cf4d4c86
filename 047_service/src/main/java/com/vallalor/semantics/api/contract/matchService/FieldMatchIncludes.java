/*
 * Two flags a MatchFieldRequest carries, naming the extra parts wanted in the match response.
 */
package com.vallalor.semantics.api.contract.matchService;

public class FieldMatchIncludes {
  public boolean includeFieldConcepts;
  public boolean includeValueMatches;

  public FieldMatchIncludes(boolean includeFieldConcepts, boolean includeValueMatches) {
    this.includeFieldConcepts = includeFieldConcepts;
    this.includeValueMatches = includeValueMatches;
  }
}
