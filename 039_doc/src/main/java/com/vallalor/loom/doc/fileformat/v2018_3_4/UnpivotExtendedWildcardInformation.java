/*
 * The "wildcard" kind of unpivot column information: a wildcard type, a wildcard expression string
 * and a list of additional column names, each under its own JSON key. Setters return this, so an
 * instance can be built in one chain.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class UnpivotExtendedWildcardInformation extends UnpivotExtendedColumnInformation {
  @JsonProperty("wildcardType")
  private UnpivotExtendedWildcardType wildcardType;

  @JsonProperty("wildcardExpression")
  private String wildcardExpression;

  @JsonProperty("additionalColumns")
  private List<String> additionalColumns;

  public String getWildcardExpression() {
    return wildcardExpression;
  }

  public UnpivotExtendedWildcardType getWildcardType() {
    return this.wildcardType;
  }

  public UnpivotExtendedWildcardInformation setWildcardExpression(String wildcardExpression) {
    this.wildcardExpression = wildcardExpression;
    return this;
  }

  public UnpivotExtendedWildcardInformation setWildcardType(UnpivotExtendedWildcardType wildcardType) {
    this.wildcardType = wildcardType;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof UnpivotExtendedWildcardInformation) {
      UnpivotExtendedWildcardInformation other = (UnpivotExtendedWildcardInformation) obj;
      // Type and expression must be non-null on the receiver. Objects.equals lets the additional
      // columns list be null on both sides and still match.
      return this.wildcardType.equals(other.wildcardType)
          && this.wildcardExpression.equals(other.wildcardExpression)
          && Objects.equals(this.additionalColumns, other.additionalColumns);
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Calls hashCode on all three fields, so each must be set. The enum's hashCode is the object
    // identity hash, so this value can differ from one JVM run to the next.
    return Arrays.hashCode(
        new int[] {
          this.wildcardType.hashCode(),
          this.wildcardExpression.hashCode(),
          this.additionalColumns.hashCode()
        });
  }

  public List<String> getAdditionalColumns() {
    return additionalColumns;
  }

  public UnpivotExtendedWildcardInformation setAdditionalColumns(List<String> additionalColumns) {
    this.additionalColumns = additionalColumns;
    return this;
  }
}
