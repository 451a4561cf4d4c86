/*
 * Describes a relative date filter step on one column: how time is split into intervals, which
 * selection applies, how many intervals to look back or ahead, the anchoring flag and anchor
 * value, and whether nulls pass. Each field is a parameter value mapped to a JSON key. They are
 * set either by the full constructor or by the setters after the no-argument constructor. Equality
 * and hashing both combine the parent's result with these fields.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

import javax.annotation.Nonnull;

public class RichRelativeDateFilter extends TransformNode {

  @JsonProperty("columnName")
  @Nonnull
  private StringParameter columnName;

  @JsonProperty("fieldId")
  @Nonnull
  private StringParameter fieldId;

  @JsonProperty("timeIntervalDiscretization")
  @Nonnull
  private IntParameter timeIntervalDiscretization;

  @JsonProperty("filterSelection")
  @Nonnull
  private IntParameter filterSelection;

  @JsonProperty("lastTimeIntervalAmount")
  @Nonnull
  private IntParameter lastTimeIntervalAmount;

  @JsonProperty("nextTimeIntervalAmount")
  @Nonnull
  private IntParameter nextTimeIntervalAmount;

  /**
   * The explicit JSON name keeps the "is" prefix in the key, which matches the getter and setter
   * names built on it.
   */
  @JsonProperty("isAnchoredRelativeToTimeInterval")
  @Nonnull
  private BoolParameter isAnchoredRelativeToTimeInterval;

  @JsonProperty("timeIntervalAnchor")
  @Nonnull
  private StringParameter timeIntervalAnchor;

  @JsonProperty("isIncludingNullValues")
  @Nonnull
  private BoolParameter isIncludingNullValues;

  public RichRelativeDateFilter() {}

  /**
   * Arguments follow the field order. Because there are four IntParameter, three StringParameter
   * and two BoolParameter arguments, swapping two of the same type still compiles and silently
   * stores values in the wrong fields.
   */
  public RichRelativeDateFilter(StringParameter columnName,
      StringParameter fieldId,
      IntParameter timeIntervalDiscretization,
      IntParameter filterSelection,
      IntParameter lastTimeIntervalAmount,
      IntParameter nextTimeIntervalAmount,
      BoolParameter isAnchoredRelativeToTimeInterval,
      StringParameter timeIntervalAnchor,
      BoolParameter isIncludingNullValues) {
    this.columnName = columnName;
    this.fieldId = fieldId;
    this.timeIntervalDiscretization = timeIntervalDiscretization;
    this.filterSelection = filterSelection;
    this.lastTimeIntervalAmount = lastTimeIntervalAmount;
    this.nextTimeIntervalAmount = nextTimeIntervalAmount;
    this.isAnchoredRelativeToTimeInterval = isAnchoredRelativeToTimeInterval;
    this.timeIntervalAnchor = timeIntervalAnchor;
    this.isIncludingNullValues = isIncludingNullValues;
  }

  /**
   * Getters return the stored parameter objects themselves, so a caller that changes one also
   * changes this filter.
   */
  public StringParameter getColumnName() {
    return columnName;
  }

  public StringParameter getFieldId() {
    return fieldId;
  }

  public IntParameter getTimeIntervalDiscretization() {
    return timeIntervalDiscretization;
  }

  public IntParameter getFilterSelection() {
    return filterSelection;
  }

  public IntParameter getLastTimeIntervalAmount() {
    return lastTimeIntervalAmount;
  }

  public IntParameter getNextTimeIntervalAmount() {
    return nextTimeIntervalAmount;
  }

  public BoolParameter getIsAnchoredRelativeToTimeInterval() {
    return isAnchoredRelativeToTimeInterval;
  }

  public StringParameter getTimeIntervalAnchor() {
    return timeIntervalAnchor;
  }

  public BoolParameter getIsIncludingNullValues() {
    return isIncludingNullValues;
  }

  public void setFieldId(StringParameter fieldId) {
    this.fieldId = fieldId;
  }

  public void setTimeIntervalDiscretization(IntParameter timeIntervalDiscretization) {
    this.timeIntervalDiscretization = timeIntervalDiscretization;
  }

  public void setFilterSelection(IntParameter filterSelection) {
    this.filterSelection = filterSelection;
  }

  public void setLastTimeIntervalAmount(IntParameter lastTimeIntervalAmount) {
    this.lastTimeIntervalAmount = lastTimeIntervalAmount;
  }

  public void setNextTimeIntervalAmount(IntParameter nextTimeIntervalAmount) {
    this.nextTimeIntervalAmount = nextTimeIntervalAmount;
  }

  public void setIsAnchoredRelativeToTimeInterval(BoolParameter isAnchoredRelativeToTimeInterval) {
    this.isAnchoredRelativeToTimeInterval = isAnchoredRelativeToTimeInterval;
  }

  public void setTimeIntervalAnchor(StringParameter timeIntervalAnchor) {
    this.timeIntervalAnchor = timeIntervalAnchor;
  }

  public void setIsIncludingNullValues(BoolParameter isIncludingNullValues) {
    this.isIncludingNullValues = isIncludingNullValues;
  }

  /**
   * Checks identity, then class, then the parent's equality, and then compares all nine fields
   * with Objects.equals, so a field that is null on both sides counts as a match.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RichRelativeDateFilter)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    RichRelativeDateFilter richRelativeDateFilter = (RichRelativeDateFilter) obj;
    return Objects.equals(this.columnName, richRelativeDateFilter.columnName)
        && Objects.equals(this.fieldId, richRelativeDateFilter.fieldId)
        && Objects
        .equals(this.timeIntervalDiscretization, richRelativeDateFilter.timeIntervalDiscretization)
        && Objects.equals(this.filterSelection, richRelativeDateFilter.filterSelection)
        && Objects
        .equals(this.lastTimeIntervalAmount, richRelativeDateFilter.lastTimeIntervalAmount)
        && Objects
        .equals(this.nextTimeIntervalAmount, richRelativeDateFilter.nextTimeIntervalAmount)
        && Objects.equals(this.timeIntervalAnchor, richRelativeDateFilter.timeIntervalAnchor)
        && Objects.equals(this.isIncludingNullValues, richRelativeDateFilter.isIncludingNullValues)
        && Objects.equals(this.isAnchoredRelativeToTimeInterval,
          richRelativeDateFilter.isAnchoredRelativeToTimeInterval);
  }

  /**
   * Mixes the parent's hash with the field values. Filters that are equal under equals feed the
   * same values in here, so they hash alike as long as the parent's hashCode agrees with its
   * equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), columnName, fieldId, timeIntervalDiscretization,
        filterSelection, lastTimeIntervalAmount, nextTimeIntervalAmount, timeIntervalAnchor,
        isIncludingNullValues, isAnchoredRelativeToTimeInterval, filterSelection);
  }

}
