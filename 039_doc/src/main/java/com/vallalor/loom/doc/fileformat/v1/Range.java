/*
 * Describes one interval by start and end string values, each with a flag saying whether that
 * bound is included, with fluent setters and field-by-field equality.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import java.util.Objects;

public class Range {

  /**
   * No Jackson annotations here; the fields are package-private and reached through the getters
   * and setters.
   */
  StringParameter startValue;

  BoolParameter includeStart;

  StringParameter endValue;

  BoolParameter includeEnd;

  public StringParameter getStartValue() {
    return startValue;
  }

  public Range setStartValue(StringParameter startValue) {
    this.startValue = startValue;
    return this;
  }

  public BoolParameter getIncludeStart() {
    return includeStart;
  }

  public Range setIncludeStart(BoolParameter includeStart) {
    this.includeStart = includeStart;
    return this;
  }

  public StringParameter getEndValue() {
    return endValue;
  }

  public Range setEndValue(StringParameter endValue) {
    this.endValue = endValue;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Range)) {
      return false;
    }
    Range range = (Range) obj;
    // Compares all four parts with Objects.equals, so two null bounds match, but a null
    // includeStart and a false one do not.
    return Objects.equals(range.getStartValue(), this.startValue)
        && Objects.equals(range.getIncludeStart(), this.includeStart)
        && Objects.equals(range.getEndValue(), this.endValue)
        && Objects.equals(range.getIncludeEnd(), this.includeEnd);
  }

  public BoolParameter getIncludeEnd() {
    return includeEnd;
  }

  public Range setIncludeEnd(BoolParameter includeEnd) {
    this.includeEnd = includeEnd;
    return this;
  }
}
