/*
 * Pairs one sampled column value with its occurrence count, in public fields.
 */
package com.vallalor.loom.adp.suggestions.datastructures;

public class DomainCount {
  public Object domain;
  public Long count;

  public DomainCount(Object domain, Long count) {
    this.domain = domain;
    this.count = count;
  }
}
