/*
 * Holds the sampled value counts, cardinality and null count of one column, and folds a newer
 * signature into this one in place through merge.
 */
package com.vallalor.loom.adp.suggestions.datastructures;

import java.util.ArrayList;
import java.util.List;

public class ColumnSignature {

  private List<DomainCount> sampleDomainCounts;

  private Long cardinality;

  private Long nullCount;

  public ColumnSignature(
      List<DomainCount> sampleDomainCounts, Long cardinality, Long nullCount) {

    this.sampleDomainCounts = sampleDomainCounts;
    this.cardinality = cardinality;
    this.nullCount = nullCount;
  }

  public static ColumnSignature createEmpty() {
    return new ColumnSignature(new ArrayList<>(), null, null);
  }

  public List<DomainCount> getSampleDomainCounts() {
    return sampleDomainCounts;
  }

  public Long getCardinality() {
    return cardinality;
  }

  public Long getNullCount() {
    return nullCount;
  }

  public void setCardinality(Long cardinality) {
    this.cardinality = cardinality;
  }

  public void setNullCount(Long nullCount) {
    this.nullCount = nullCount;
  }

  /**
   * Mutates and returns this instance. Incoming sample counts are appended, or adopted when this
   * list is null, in which case both signatures share one list. Cardinality and null count are
   * overwritten only by non-null incoming values. Example: {cardinality 5, nullCount 2} merged
   * with {null, 7} gives {5, 7}. A null argument changes nothing.
   */
  public ColumnSignature merge(ColumnSignature newColumnSignature) {
    if (newColumnSignature == null) {
      return this;
    }

    if (newColumnSignature.sampleDomainCounts != null) {
      if (sampleDomainCounts == null) {
        sampleDomainCounts = newColumnSignature.sampleDomainCounts;
      } else {
        sampleDomainCounts.addAll(newColumnSignature.sampleDomainCounts);
      }
    }

    if (newColumnSignature.cardinality != null) {
      cardinality = newColumnSignature.cardinality;
    }

    if (newColumnSignature.nullCount != null) {
      nullCount = newColumnSignature.nullCount;
    }
    return this;
  }
}
