/*
 * Five wildcard kinds, each with a display label. Jackson writes the label as the JSON value and
 * reads it back through forValue.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum UnpivotExtendedWildcardType {
  Contains("Contains"),
  StartsWith("Starts with"),
  EndsWith("Ends with"),
  RegularExpression("Regular Expression"),
  Date("Date");

  private String wildcardType;

  UnpivotExtendedWildcardType(final String wildcardType) { this.wildcardType = wildcardType; }

  @JsonValue
  public String getWildcardType() { return this.wildcardType; }

  @JsonCreator
  public static UnpivotExtendedWildcardType forValue(final String strValue) {
    for (UnpivotExtendedWildcardType val : UnpivotExtendedWildcardType.values()) {
      if (strValue.equals(val.getWildcardType())) {
        return val;
      }
    }
    throw new RuntimeException("Unrecognized wildcardType value '" + strValue + "'");
  }

  @Override
  public String toString() {
    // Returns the same label as getWildcardType for each of the five constants.
    switch(this) {
      case Date:
        return "Date";
      case Contains:
        return "Contains";
      case StartsWith:
        return "Starts with";
      case EndsWith:
        return "Ends with";
      case RegularExpression:
        return "Regular Expression";
    }
    return "";
  }
}
