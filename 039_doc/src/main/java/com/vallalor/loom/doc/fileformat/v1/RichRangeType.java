/*
 * Lists the range kinds and maps an integer to one by its position in the declaration; any value
 * outside 0 to 2 throws.
 */
package com.vallalor.loom.doc.fileformat.v1;

public enum RichRangeType {
  RANGE,
  ATMOST,
  ATLEAST;

  public static RichRangeType fromInt(int value) {
    if (value >= 0 && value < ENUMS.length) {
      return ENUMS[value];
    }

    throw new RuntimeException("Invalid value for RichRangeType: " + value);
  }

  private static final RichRangeType[] ENUMS = RichRangeType.values();
}
