/*
 * Says whether value matches are wanted and, through ValueMatchIncludes, what each match should
 * carry.
 */
package com.vallalor.semantics.api.contract.matchService;

public class MatchValuesResponseIncludes {
  public boolean includeValueMatches;
  public ValueMatchIncludes valueMatchIncludes;

  public MatchValuesResponseIncludes(boolean includeValueMatches, ValueMatchIncludes valueMatchIncludes) {
    this.includeValueMatches = includeValueMatches;
    this.valueMatchIncludes = valueMatchIncludes;
  }
}
