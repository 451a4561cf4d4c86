/*
 * Five interval granularities, Years to Days.
 */
package com.vallalor.loom.doc.fileformat.v1;

public enum TimeIntervalDiscretization {
  Years,
  Quarters,
  Months,
  Weeks,
  Days;

  private static final TimeIntervalDiscretization[] ENUMS = values();

  /**
   * The index follows declaration order, so 0 gives Years and 4 gives Days; other values throw.
   */
  public static TimeIntervalDiscretization fromInt(int integer) {
    if (integer < 0 || integer > 4) {
      throw new RuntimeException("Invalid value for TimeIntervalDiscretization: " + integer);
    }

    return ENUMS[integer];
  }
}
