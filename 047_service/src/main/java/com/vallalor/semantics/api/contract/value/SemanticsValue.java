/*
 * Holds one value in four nullable slots, so a single type can carry a number, a string, a time or
 * a boolean. equals and hashCode both use all four slots, so instances can serve as map keys or
 * set members.
 */
package com.vallalor.semantics.api.contract.value;

import java.util.Objects;

/** A single value of one kind: a number, a string, a time (epoch milliseconds) or a boolean. */
public class SemanticsValue {
  private Double numberValue;
  private String stringValue;
  private Long timeValue;
  private Boolean boolValue;

  public SemanticsValue() {
  }

  /**
   * Nothing stops more than one slot being set; the service test sets only stringValue and passes
   * null for the rest.
   */
  public SemanticsValue(Double numberValue, String stringValue, Long timeValue, Boolean boolValue) {
    this.numberValue = numberValue;
    this.stringValue = stringValue;
    this.timeValue = timeValue;
    this.boolValue = boolValue;
  }

  public Double getNumberValue() {
    return numberValue;
  }

  public void setNumberValue(Double numberValue) {
    this.numberValue = numberValue;
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }

  public Long getTimeValue() {
    return timeValue;
  }

  public void setTimeValue(Long timeValue) {
    this.timeValue = timeValue;
  }

  /**
   * Returns the boxed Boolean, so the result is null when no boolean is held, despite the
   * is-prefix.
   */
  public Boolean isBoolValue() {
    return boolValue;
  }

  public void setBoolValue(Boolean boolValue) {
    this.boolValue = boolValue;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof is false for null, so equals(null) returns false.
    if (!(o instanceof SemanticsValue)) return false;
    SemanticsValue v = (SemanticsValue) o;
    return Objects.equals(numberValue, v.numberValue) && Objects.equals(stringValue, v.stringValue)
        && Objects.equals(timeValue, v.timeValue) && Objects.equals(boolValue, v.boolValue);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so two values with all slots null are
    // equal and hash alike.
    return Objects.hash(numberValue, stringValue, timeValue, boolValue);
  }
}
