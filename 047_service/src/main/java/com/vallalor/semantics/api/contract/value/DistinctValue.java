package com.vallalor.semantics.api.contract.value;

/** A distinct value of a field with the number of times it occurs. */
public class DistinctValue {
  private SemanticsValue value;
  private long frequency;

  public DistinctValue() {
  }

  public DistinctValue(SemanticsValue value, long frequency) {
    this.value = value;
    this.frequency = frequency;
  }

  public SemanticsValue getValue() {
    return value;
  }

  public long getFrequency() {
    return frequency;
  }

  public void setFrequency(long frequency) {
    this.frequency = frequency;
  }
}
