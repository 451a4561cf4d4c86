/*
 * Lists the relative date selection kinds and maps an integer to one by its position in the
 * declaration, from 0 for PreviousTimeInterval to 6 for None; any other value throws.
 */
package com.vallalor.loom.doc.fileformat.v1;

public enum RichRelativeDateFilterSelection {
  PreviousTimeInterval,
  CurrentTimeInterval,
  FutureTimeInterval,
  LastTimeIntervals,
  NextTimeIntervals,
  TimeIntervalToDate,
  None;

  private static final RichRelativeDateFilterSelection[] ENUMS =
          RichRelativeDateFilterSelection.values();

  public static RichRelativeDateFilterSelection fromInt(int i) {
    if (i >= 0 && i < values().length) {
      return ENUMS[i];
    } else {
      throw new RuntimeException("Invalid value for RichRelativeDateFilterSelection: " + i);
    }
  }
}
