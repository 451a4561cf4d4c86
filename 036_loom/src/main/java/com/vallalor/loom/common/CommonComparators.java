/*
 * Null-tolerant comparators for Booleans and Numbers: each ascending one puts null before any
 * value and treats two nulls as equal, and each DESC variant is its reversal.
 */
package com.vallalor.loom.common;

import com.google.common.primitives.Booleans;

import java.util.Comparator;

public class CommonComparators {
  public static Comparator<Boolean> COMPARE_BOOL =
      (val1, val2) -> {
        if (val1 == null) {
          return val2 == null ? 0 : -1;
        }

        if (val2 == null) {
          return 1;
        }
        // Booleans.compare orders false before true.
        return Booleans.compare(val1, val2);
      };

  /**
   * Reversing the whole comparator also moves nulls to the end.
   */
  public static Comparator<Boolean> COMPARE_BOOL_DESC = COMPARE_BOOL.reversed();

  public static Comparator<Number> COMPARE_LONG =
      (val1, val2) -> {
        if (val1 == null) {
          return val2 == null ? 0 : -1;
        }

        if (val2 == null) {
          return 1;
        }
        // Both numbers are narrowed to long first, so 1.9 and 1.2 compare equal; fractional values
        // need COMPARE_DOUBLE.
        return Long.compare(val1.longValue(), val2.longValue());
      };

  public static Comparator<Number> COMPARE_LONG_DESC = COMPARE_LONG.reversed();

  public static Comparator<Number> COMPARE_DOUBLE =
      (val1, val2) -> {
        if (val1 == null) {
          return val2 == null ? 0 : -1;
        }

        if (val2 == null) {
          return 1;
        }
        return Double.compare(val1.doubleValue(), val2.doubleValue());
      };

  public static Comparator<Number> COMPARE_DOUBLE_DESC = COMPARE_DOUBLE.reversed();
}
